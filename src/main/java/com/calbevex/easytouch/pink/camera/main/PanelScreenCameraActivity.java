/*
 * Supplies the panel hooks that CameraScreenActivity asks for. It gives the small-window layout,
 * binds a PreviewFrameLayout that measures itself to the open camera's preview shape, and routes
 * focus presses to the shared controller.
 */
package com.calbevex.easytouch.pink.camera.main;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.camera.utils.PreviewFrameLayout;

/**
 * The mini camera in a small window over the panel; the preview takes the picture's shape.
 */
public final class PanelScreenCameraActivity extends CameraScreenActivity {
    @Override
    int getLayoutId() {
        return R.layout.activity_camera_panel;
    }

    @Override
    void bindPreviewFrame() {
        controller.fixedAspectRatio = false;
        controller.previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.panel_lay_frame_camera);
        // The controller receives the frame's touch-down as focus pressed and its release or
        // cancel as focus let go.
        controller.previewFrameLayout.setOnFocusChangedListener(controller);
    }

    @Override
    void setFocusPressed(boolean pressed) {
        // Uses the same callback as a real touch, so a press made in code cannot take a separate
        // path.
        controller.onPreviewFocusChanged(controller.previewFrameLayout, pressed);
    }

    @Override
    int getForceShowFlag() {
        return 4;
    }
}
