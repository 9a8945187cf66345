/*
 * Holds the target point computed by LayoutListener and, when run, shows the floating guide over
 * the main grid at that point, handing it a GuideCallback to continue the sequence.
 */
package com.calbevex.easytouch;

import com.calbevex.easytouch.ui350.BootGuideDialog;

final class ShowGuideRunnable implements Runnable {
  ShowGuideRunnable(MainPanelDialog mainpaneldialog1, int i, int j) {
    panel = mainpaneldialog1;
    startX = i;
    startY = j;
  }

  public final void run() {
      if (!BootGuideDialog.isGuideShowing) {
        panel.dismiss();
      }
    GuideCallback guidecallback = new GuideCallback(panel);
    panel.guideManager.show(panel.context, panel.mainGrid, startX, startY, true, 500, guidecallback);
  }

  private MainPanelDialog panel;
  private int startX;
  private int startY;
}
