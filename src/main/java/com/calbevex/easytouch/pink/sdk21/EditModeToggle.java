/*
 * A Runnable that checks root access on the thread running it, then on the window's service
 * handler toggles the adapter's edit mode and redraws the list. Without root it changes nothing.
 */
package com.calbevex.easytouch.pink.sdk21;

import com.root.shell.RootChecker;
import com.calbevex.easytouch.pink.sdk21.adapter.RecentTaskAdapter;

public final class EditModeToggle implements Runnable {

    final RecentTasksWindow window;
    final RecentTaskAdapter adapter;

    public EditModeToggle(final RecentTasksWindow window, final RecentTaskAdapter adapter) {
        this.window = window;
        this.adapter = adapter;
    }

    @Override
    public void run() {

        // The root check runs on the caller's thread. Only the captured result is read inside the
        // posted block, where the adapter is changed.
        final boolean rooted = RootChecker.getInstance().isAccessGranted();

        window.service.handler.post(new Runnable() {
            @Override
            public void run() {
                if (rooted) {
                    adapter.editMode = !adapter.editMode;

                    if (adapter.editMode) {
                        // Entering edit mode marks the host's refreshPending. Leaving edit mode
                        // does not clear it.
                        adapter.host.refreshPending = true;
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
