/*
 * Waits for the panel's first layout in guide mode, measures the main grid, and schedules
 * ShowGuideRunnable at a point inside it. It then unregisters itself, so this work runs once per
 * panel.
 */
package com.calbevex.easytouch;

import android.view.View;
import android.view.ViewTreeObserver;

import com.calbevex.easytouch.ui350.BootGuideDialog;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  LayoutListener(MainPanelDialog mainpaneldialog1) {
    panel = mainpaneldialog1;
  }

  public final void onGlobalLayout() {
    if (!BootGuideDialog.isGuideShowing) {
      panel.dismiss();
    }
    MainPanelDialog mainpaneldialog;

    mainpaneldialog = panel;
    int i;
    if (MainPanelDialog.panelType == 2) {
      MainPanelDialog.PanelGridAdapter gridadapter =
          (MainPanelDialog.PanelGridAdapter) panel.mainGrid.getAdapter();
      if (gridadapter == null) {
        i = 0;
      } else {
        View view = gridadapter.getView(0, null, panel.mainGrid);
        view.measure(0, 0);
        i = view.getMeasuredHeight();//Item的高度
      }

      int ai[] = new int[2];
      panel.mainGrid.getLocationInWindow(ai);

      // The target is three quarters across the grid and one and a half item heights down, in
      // window coordinates. For example, width 400, item height 80 and a grid at (20,100) give
      // (320,220).
      int k = panel.mainGrid.getWidth() * 3 / 4 + ai[0];
      int l = i * 3 / 2 + ai[1];
      panel.handler.postDelayed(new ShowGuideRunnable(panel, k, l), 500L);
    }
    mainpaneldialog.mainGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }

  private MainPanelDialog panel;
}
