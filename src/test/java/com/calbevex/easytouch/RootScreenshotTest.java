package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.assistive.RootActionController;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The root screenshot. The machine has no su, so the code's branch for a device without root
 * runs: the panel explains root, and once the user has asked for no more tips, a toast says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RootScreenshotTest {

	@Test
	public void withoutSuTheRootExplanationShowsThenOnlyAToast() throws Exception {
		EasyTouchService service = ScreenshotSteps.startService();
		ScreenshotSteps.setDoubleTapAction(14);
		ScreenshotSteps.doubleTap(AppSteps.floatingButtonWindow());
		View explanation = service.panelView.findViewById(R.id.lay_show_root);
		assertTrue("the panel explains root", explanation.isShown());
		TextView title = (TextView) service.panelView.findViewById(R.id.tv_show_root_title);
		assertEquals("This action needs a rooted device.", title.getText().toString());

		// the user follows the link to the explanation and asks for no more tips
		ClickableSpan link = ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0];
		link.onClick(title);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(!PreferenceHelper.getBoolean("show_root_datail_explain", true));

		ScreenshotSteps.doubleTap(AppSteps.floatingButtonWindow());
		assertEquals("This action needs a rooted device.", ShadowToast.getTextOfLatestToast());
		assertTrue(!explanation.isShown());

		// the capture itself answers that there is no su and takes nothing
		assertEquals(-2, RootActionController.getInstance().takeScreenshot(service).getInt("code"));
	}
}
