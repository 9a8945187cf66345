/*
 * Plays the opening reveal of the recent-tasks panel after its first layout pass. The reveal grows
 * from radius zero, centred on the point picked by the anchor's QuickAction type.
 */
package com.calbevex.easytouch.pink.sdkthan21;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calbevex.easytouch.material.design.anim.CircularAnimator;
import com.calbevex.easytouch.material.design.anim.RevealAnimator;
import com.calbevex.easytouch.pink.bean.QuickAction;
import com.calbevex.easytouch.pink.util.ViewPositionUtils;

public final class RevealOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final RecentTaskWindow window;

   public RevealOnLayoutListener(RecentTaskWindow window) {
      this.window = window;
   }

   @Override
   public final void onGlobalLayout() {
      // Removed first so the reveal runs only once.
      this.window.animView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

      try{
         this.window.animView.setVisibility(View.VISIBLE);
         // anchorView's tag must be a QuickAction. If it is not, the cast fails after the panel is
         // already visible, so the panel appears without animation.
         int direction = ((QuickAction) this.window.anchorView.getTag()).type;

         int[] circularPos = ViewPositionUtils.getAnchorPosition(this.window.animView, direction);
         int cx = circularPos[0];
         int cy = circularPos[1];
         // Takes 5/6 of each side by integer division: a 600x480 panel gives hypot(500, 400),
         // about 640.
         float endRadius =(float) Math.hypot(this.window.animView.getWidth()*5/6, this.window.animView.getHeight()*5/6);
         RevealAnimator animator = CircularAnimator.createCircularReveal(this.window.animView, cx, cy, 0.0F, endRadius);

         animator.setInterpolator(new AccelerateDecelerateInterpolator());
         animator.prepare();
         animator.start();
      }catch (Exception e){
         e.printStackTrace();
      }catch (Throwable t){
         t.printStackTrace();
      }
   }
}
