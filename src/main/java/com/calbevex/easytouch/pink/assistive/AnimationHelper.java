package com.calbevex.easytouch.pink.assistive;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Panel open and close animations for systems without the circular reveal (below Lollipop).
 * Both scale around a point given in pixels from the view's top-left, the float button's place.
 */
public final class AnimationHelper {

	/**
	 * Grows the view out of the point (pivotX, pivotY) to its full size while fading in.
	 */
	public static void animateTo(View view, int pivotX, int pivotY, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator(1.5f));
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(AssistiveTouchLogic.getAnimDuration());
		set.setAnimationListener(listener);
		view.startAnimation(set);
	}

	/**
	 * Shrinks the view into the point (pivotX, pivotY) while fading out. The listener hides the
	 * view at the end; no end state is held, so the view shows normally when made visible again.
	 */
	public static void animatePivot(View view, int pivotX, int pivotY, Animation.AnimationListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator(1.5f));
		set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(AssistiveTouchLogic.getAnimDuration());
		set.setAnimationListener(listener);
		view.startAnimation(set);
	}
}
