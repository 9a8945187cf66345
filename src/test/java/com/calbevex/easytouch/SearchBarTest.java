package com.calbevex.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.ui.CustomAutoCompleteView;
import com.calbevex.easytouch.ui350.SearchWebViewActivity;
import com.calbevex.simpletools.common.pref.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.SearchPortal;

/**
 * The extend bar above the panel: in edit mode its empty slot opens ExtendBarSelectDialog, which
 * puts the search bar there; the search bar opens SearchWebViewActivity, whose typed words the
 * portal turns into the page to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchBarTest {

	@Test
	public void extendBarGetsTheSearchBarWhichSearchesTheTypedWords() throws Exception {
		SearchPortal.start();
		EasyTouchService touch = AppSteps.startTouch();
		AppSteps.tap(AppSteps.floatingButtonWindow(), 1);

		// a long press on the panel's top bar starts editing; the empty extend bar offers its items
		touch.panelRoot.findViewById(R.id.top).performLongClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch.panelRoot.findViewById(R.id.lay_search_ripple).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog extend = ShadowDialog.getLatestDialog();
		assertTrue(extend instanceof ExtendBarSelectDialog);
		extend.findViewById(R.id.ll_select_search).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, PreferenceHelper.getInt("Extend_bar_0", 0));
		assertTrue("the panel comes back", touch.panelRoot.isShown());

		// editing ends; the search bar shows and opens the search screen
		touch.panelRoot.findViewById(R.id.top).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, touch.panelRoot.findViewById(R.id.tv_search_hint).getVisibility());
		Screens.save(touch.panelRoot, "panel-search-bar");
		touch.panelRoot.findViewById(R.id.lay_search_ripple).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent open = AppSteps.nextStartedActivity(SearchWebViewActivity.class.getName());
		assertNotNull("the search screen opens", open);

		SearchWebViewActivity search = Robolectric.buildActivity(SearchWebViewActivity.class, open).setup().get();
		WebView page = (WebView) search.findViewById(R.id.webview);
		assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith("http://portal.example/Search.html?mcc="));
		// a tap on the search box opens the input over the focused page
		View box = search.findViewById(R.id.searchtext);
		Shadows.shadowOf(search).setCurrentFocus(page); // Robolectric keeps the activity's focus apart
		box.performClick();
		CustomAutoCompleteView input = (CustomAutoCompleteView) AppSteps.windowWith(R.id.CustomAutoCompleteView)
				.findViewById(R.id.CustomAutoCompleteView);
		input.getAutoCompleteTextView().setText("weather in paris");
		Screens.save(input.getRootView(), "search-input");
		input.findViewById(R.id.custom_auto_complete_confirm_btn).performClick();
		for (int i = 0; i < 50 && !Shadows.shadowOf(page).getLastLoadedUrl().contains("q="); i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals("http://portal.example/Search.html?q=weather+in+paris&language=en",
				Shadows.shadowOf(page).getLastLoadedUrl());
	}
}
