/*
 * Loads one page of icons for a type id in a BackgroundTask and passes the list to a callback.
 * Each startLoad replaces the private task field with a new task and executes it. Unlike the theme
 * loaders, the callback gets only the list, not the type id, and no exceptions are caught here.
 */
package com.calbevex.easytouch.pink.helper;

import android.content.Context;

import com.calbevex.easytouch.pink.bean.IconInfo;
import com.calbevex.easytouch.pink.server.ThemeListLoader;

import java.util.ArrayList;

public final class SecondaryListLoader {
    Context context;
    private SecondaryListLoadTask task;

    public SecondaryListLoader(Context context) {
        this.context = context;
    }

    public final void startLoad(SecondaryListCallback callback, int typeId, int page) {
        task = new SecondaryListLoadTask(callback, typeId, page);
        task.execute(new Void[0]);
    }

    private final class SecondaryListLoadTask extends BackgroundTask {
        int typeId;
        int page;
        SecondaryListCallback callback;

        @Override
        protected final Object doInBackground() {
            ThemeListLoader themelistloader = new ThemeListLoader();
            // fetchIcons is static, and the type id and page go through unchanged.
            return ThemeListLoader.fetchIcons(SecondaryListLoader.this.context, typeId, page);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Whatever fetchIcons returned, including null, reaches the callback as is.
            ArrayList<IconInfo> arraylist = (ArrayList<IconInfo>) obj;
            callback.onListLoaded(arraylist);
        }

        SecondaryListLoadTask(SecondaryListCallback secondarylistcallback, int typeId, int page) {
            callback = secondarylistcallback;
            this.typeId = typeId;
            this.page = page;
        }
    }

    public static interface SecondaryListCallback {

        public abstract void onListLoaded(ArrayList<IconInfo> arraylist);
    }

}
