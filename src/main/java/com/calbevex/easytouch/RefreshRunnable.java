/*
 * Second step after the guide. If the guide is still showing, it puts the normal panel adapter
 * back on the main grid and closes the panel 500 ms later; if the guide has stopped, it closes the
 * panel at once.
 */
package com.calbevex.easytouch;

import com.calbevex.easytouch.ui350.BootGuideDialog;

final class RefreshRunnable implements Runnable {
  RefreshRunnable(MainPanelDialog mainpanelDialog1) {
    panel = mainpanelDialog1;
  }

  public final void run() {
      if (!BootGuideDialog.isGuideShowing) {
        panel.dismiss();
        return;
      }
    MainPanelDialog.PanelGridAdapter panelgridadapter = panel.new PanelGridAdapter(panel.panelItems);
    panel.mainGrid.setAdapter(panelgridadapter);
    panel.mainGrid.invalidate();
    panel.handler.postDelayed(new Runnable() {
      public final void run() {
        panel.dismiss();
      }
    }, 500L);
  }

  private MainPanelDialog panel;
}
