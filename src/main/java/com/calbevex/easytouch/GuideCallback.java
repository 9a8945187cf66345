/*
 * Runs when the floating guide finishes. If the guide is no longer showing, it closes the panel;
 * otherwise it vibrates, swaps the main grid to the guide adapter and schedules RefreshRunnable
 * half a second later.
 */
package com.calbevex.easytouch;

import com.calbevex.easytouch.pink.guide.FloatWindow;
import com.calbevex.easytouch.pink.util.HapticUtils;
import com.calbevex.easytouch.ui350.BootGuideDialog;

final class GuideCallback implements FloatWindow.Callback {
  GuideCallback(MainPanelDialog mainpanelDialog1) {
    panel = mainpanelDialog1;
  }

  public final void onFinished() {
      if (!BootGuideDialog.isGuideShowing) {
        panel.dismiss();
        return;
      }
	  HapticUtils.vibrateIfEnabled(panel.context);
    MainPanelDialog.GuideGridAdapter guidegridadapter = panel.new GuideGridAdapter(panel.panelItems);
    panel.mainGrid.setAdapter(guidegridadapter);
    panel.mainGrid.invalidate();
    panel.handler.postDelayed(new RefreshRunnable(panel), 500L);
  }

  private MainPanelDialog panel;
}
