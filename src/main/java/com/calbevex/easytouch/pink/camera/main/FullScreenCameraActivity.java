/*
 * Supplies the full-screen hooks that CameraScreenActivity asks for. It gives its layout, binds a
 * frame whose shape is set with setAspectRatio rather than taken from the camera, and routes focus
 * presses to the shared controller.
 */
package com.calbevex.easytouch.pink.camera.main;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.camera.utils.FullScreenPreviewFrameLayout;

/**
 * The mini camera over the whole screen; its pictures have the screen's shape.
 */
public final class FullScreenCameraActivity extends CameraScreenActivity {
    @Override
    int getLayoutId() {
        return R.layout.activity_camera_fullscreen;
    }

    @Override
    void bindPreviewFrame() {
        // True marks this screen as using the fixed-shape frame; the panel variant sets false and
        // binds previewFrameLayout instead.
        controller.fixedAspectRatio = true;
        controller.fullScreenPreviewFrameLayout = (FullScreenPreviewFrameLayout) findViewById(R.id.fullscreen_frame_camera);
        controller.fullScreenPreviewFrameLayout.setOnFocusChangedListener(controller);
    }

    @Override
    void setFocusPressed(boolean pressed) {
        // A focus press made in code goes through the same controller callback as a touch on the
        // frame, so both paths act alike.
        controller.onFullScreenFocusChanged(controller.fullScreenPreviewFrameLayout, pressed);
    }

    @Override
    int getForceShowFlag() {
        return 3;
    }
}
