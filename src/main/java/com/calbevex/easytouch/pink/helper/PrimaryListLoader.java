/*
 * Loads one page of themes for a type id in a BackgroundTask and passes the list, with the type
 * id, to a callback. Each startLoad replaces the public task field with a new task and executes
 * it. This loader catches no exceptions from starting the task or from fetchThemes.
 */
package com.calbevex.easytouch.pink.helper;

import android.content.Context;

import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.server.ThemeListLoader;

import java.util.ArrayList;

public final class PrimaryListLoader {
    Context context;
    public PrimaryListLoadTask task;

    public PrimaryListLoader(Context context) {
        this.context = context;
    }

    public final void startLoad(PrimaryListCallback callback, int typeId, int page) {
        task = new PrimaryListLoadTask(callback, typeId, page);
        task.execute(new Void[0]);
    }

    public final class PrimaryListLoadTask extends BackgroundTask {
        int typeId;
        int page;
        PrimaryListCallback callback;

        PrimaryListLoadTask(PrimaryListCallback primarylistcallback, int typeId, int page) {
            callback = primarylistcallback;
            this.typeId = typeId;
            this.page = page;
        }

        @Override
        protected final Object doInBackground() {
            ThemeListLoader themelistloader = new ThemeListLoader();
            // fetchThemes is static, and the type id and page go through unchanged.
            return ThemeListLoader.fetchThemes(PrimaryListLoader.this.context, typeId, page);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Whatever fetchThemes returned, including null, reaches the callback as is.
            ArrayList<PushTheme> arraylist = (ArrayList<PushTheme>) obj;
            callback.onListLoaded(arraylist, typeId);
        }
    }

    public static interface PrimaryListCallback {
        public abstract void onListLoaded(ArrayList<PushTheme> arraylist, int typeId);
    }

}
