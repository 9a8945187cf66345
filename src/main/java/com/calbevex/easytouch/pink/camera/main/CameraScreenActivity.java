/*
 * Provides the shared body of a camera screen: subclasses supply the layout, the preview frame,
 * the focus indicator and a force_show value, and this class wires the views into a
 * CameraController made in onCreate. Lifecycle calls drive the controller: onResume starts the
 * preview and tells the service the camera is busy, onPause pauses it and clears that, and the
 * surface callbacks pass the holder on. The controller answers through the handler.
 */
package com.calbevex.easytouch.pink.camera.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.Application;
import com.calbevex.easytouch.EasyTouchService;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.camera.utils.FocusRectangle;
import com.calbevex.easytouch.pink.camera.utils.RotateImageView;

/**
 * Hosts a CameraController: the preview surface, the controls it shows and hides, and the
 * handler messages it sends (100 camera error, 101 first start, 102 restart the preview). Holding
 * the shutter focuses, letting it go takes the picture; the thumbnail opens the gallery. While
 * the camera shows, the service counts the camera as busy and keeps the floating button hidden.
 */
abstract class CameraScreenActivity extends Activity implements SurfaceHolder.Callback {
    CameraController controller;

    /**
     * Built while the activity is constructed, so messages are handled on the main thread's
     * looper; any other what value is ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                // A camera error simply closes the screen.
                finish();
                break;
            case 101:
                controller.onStart();
                break;
            case 102:
                controller.onCaptureFinished();
                break;
            default:
                break;
            }
        }
    };

    abstract int getLayoutId();

    /**
     * Finds the preview frame, hands it to the controller and lets it report focus to it.
     */
    abstract void bindPreviewFrame();

    abstract void setFocusPressed(boolean pressed);

    /**
     * The force_show value the service checks this screen with.
     */
    abstract int getForceShowFlag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The controller must exist before the views below are handed to it and before the surface
        // and touch listeners are registered.
        controller = new CameraController(this, handler, (Application) getApplication());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size in pixels as the display reports it for the orientation at creation.
        controller.displayWidth = metrics.widthPixels;
        controller.displayHeight = metrics.heightPixels;
        controller.statusText = (TextView) findViewById(R.id.tv_camera_status);
        controller.statusIcon = (ImageView) findViewById(R.id.iv_camera_status);
        controller.thumbnailView = (ImageView) findViewById(R.id.iv_camera_thumbnail_frame);
        controller.controlPanel = findViewById(R.id.view_camera_cover);
        controller.focusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
        controller.rotateImageView = (RotateImageView) findViewById(R.id.riv_camera_thumbnail);
        // Called only after all the controller's shared views have been set.
        bindPreviewFrame();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.sv_camera_preview)).getHolder();
        holder.addCallback(this);
        // Push buffers is the surface type older Android versions need for a camera preview; newer
        // versions set it themselves and ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        controller.rotateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.openGallery();
            }
        });
        findViewById(R.id.btn_camera_shutter).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing shows the focus state; lifting takes the picture, then clears both
                // pressed states; a cancel clears them without taking a picture.
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    setFocusPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    controller.snap();
                    v.setPressed(false);
                    setFocusPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    setFocusPressed(false);
                    break;
                default:
                    break;
                }
                // Consuming every event, the down included, is what lets the later up or cancel
                // reach this listener.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application) getApplication()).enableOrientationListener();
        // Paired with controller.onPause, so the preview runs only while the screen is in the
        // foreground.
        controller.startPreviewAsync();
        // Paired with sendCameraBusy(false) in onPause, so the busy state lasts only while this
        // screen is resumed.
        sendCameraBusy(true);
        sendShowFloatButton();
    }

    @Override
    protected void onPause() {
        // The controller pauses first, before the orientation listener is turned off and the busy
        // state cleared.
        controller.onPause();
        ((Application) getApplication()).disableOrientationListener();
        sendCameraBusy(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The media receiver lives for the activity's whole lifetime, not per pause, so it is
        // dropped only here.
        controller.unregisterMediaReceiver();
        super.onDestroy();
    }

    /**
     * Once this screen is gone the service brings its panel back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after leaving, in addition to the request made in onResume.
        sendShowFloatButton();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs for each size or format change, so the holder may be handed over more than once for
        // one surface.
        controller.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        controller.surfaceDestroyed();
    }

    private void sendCameraBusy(boolean busy) {
        Intent intent = new Intent(EasyTouchService.ACTION_RESET_FULLSCREEN_FLAG);
        // cleanflag is the opposite of busy: onResume sends false and onPause sends true.
        intent.putExtra("cleanflag", !busy);
        sendBroadcast(intent);
    }

    private void sendShowFloatButton() {
        Intent intent = new Intent(EasyTouchService.ACTION_SHOW_FLOATBUTTON);
        // The subclass's value tells the service which screen is asking for the button.
        intent.putExtra("force_show", getForceShowFlag());
        sendBroadcast(intent);
    }
}
