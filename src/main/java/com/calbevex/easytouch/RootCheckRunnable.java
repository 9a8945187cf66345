/*
 * Tests root access through RootChecker and posts to the window's service handler either a
 * need-root toast or a toggle of the adapter's edit mode.
 */
package com.calbevex.easytouch;

import android.widget.Toast;

import com.root.shell.RootChecker;
import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.RecentTaskAdapter;
import com.calbevex.simpletools.common.log.Logger;

 /**
 * Checks root access and toggles the adapter's edit mode, or shows a toast when root is unavailable
 */
 public final class RootCheckRunnable implements Runnable {
     final RecentTasksWindow window;
     final RecentTaskAdapter adapter;

     public RootCheckRunnable(RecentTasksWindow window, RecentTaskAdapter adapter) {
         this.window = window;
         this.adapter = adapter;
     }

     public final void run() {
         try {
             // A failed check and an exception from the check both end with the same toast and no
             // edit-mode change.
             if (!RootChecker.getInstance().isRooted()) {
                 this.window.service.handler.post(new Runnable() {
                     public final void run() {
                         Toast.makeText(RootCheckRunnable.this.window.service, R.string.error_operation_need_root, Toast.LENGTH_LONG).show();
                     }
                 });
                 return;
             }
         } catch (Exception e) {
             this.window.service.handler.post(new Runnable() {
                 public final void run() {
                     Toast.makeText(RootCheckRunnable.this.window.service, R.string.error_operation_need_root, Toast.LENGTH_LONG).show();
                 }
             });
             Logger.error(RecentTasksWindow.TAG, e);
             return;
         }

         // The toggle is posted so the adapter changes on the handler's thread, whichever thread
         // calls run.
         this.window.service.handler.post(new Runnable() {
             public final void run() {
                 adapter.setEditMode(!adapter.editMode);
             }
         });
     }
 }
