/*
 * Runs the opening circular reveal of the recent-tasks panel after its first layout pass, growing
 * from the float button's centre out to the panel's farthest corner. anchorX, anchorY and params
 * place the button in panel coordinates. With no float button the panel is simply shown.
 */
package com.calbevex.easytouch.pink.sdkthan21;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

public final class CircularRevealListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final RecentTaskWindow window;
   final int anchorX;
   final AbsoluteLayout.LayoutParams params;
   final int anchorY;

   public CircularRevealListener(RecentTaskWindow window, int anchorX, AbsoluteLayout.LayoutParams params, int anchorY) {
      this.window = window;
      this.anchorX = anchorX;
      this.params = params;
      this.anchorY = anchorY;
   }

   @Override
   public final void onGlobalLayout() {
      // Removed first so the reveal runs on one layout pass only.
      this.window.animView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      // After either list has scrolled, nothing happens here, not even a visibility change.
      if (this.window.contactScrolled || this.window.taskScrolled) {
         return;
      }
      if (this.window.service.floatButton==null) {
         this.window.animView.setVisibility(View.VISIBLE);
      }else{
         WindowManager.LayoutParams anchorW = (WindowManager.LayoutParams) window.service.floatButton.getLayoutParams();
         // Button centre in panel coordinates, clamped to the panel: x 900, anchorX 100 and width
         // 120 give 860, which is cut to 700 in a 700-wide panel.
         int cx = anchorW.x - anchorX + anchorW.width / 2;
         if (cx < 0) {
            cx = 0;
         } else if (cx > params.width) {
            cx = params.width;
         }
         int cy = anchorW.y - anchorY + anchorW.height / 2;
         if (cy < 0) {
            cy = 0;
         } else if (cy > params.height) {
            cy = params.height;
         }
         int edgeX = Math.max(Math.abs(window.animView.getWidth() - cx), cx);
         int edgeY = Math.max(Math.abs(window.animView.getHeight() - cy), cy);
         // Reaches the farthest corner: cx 700 and cy 100 in a 700x500 view give hypot(700, 400),
         // about 806.
         float finalRadius = (float) Math.hypot((double) edgeX, (double) edgeY);
         window.animView.setVisibility(View.VISIBLE);

         try {
            // Starts at the button's half-diagonal. The panel is already visible, so a failed
            // reveal still leaves it shown.
            Animator anim = ViewAnimationUtils.createCircularReveal(this.window.animView, cx, cy, (float) Math.hypot((double) (anchorW.width / 2), (double) (anchorW.height / 2)), finalRadius);
            anim.setInterpolator(new DecelerateInterpolator(4.0F));
            anim.setDuration(400L);
            anim.start();
         }catch (Exception e){
            e.printStackTrace();
         }catch (Throwable t){
            t.printStackTrace();
         }


      }
   }
}
