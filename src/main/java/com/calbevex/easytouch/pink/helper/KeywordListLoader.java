/*
 * Searches themes by type id and keyword in a BackgroundTask and hands the resulting list, with
 * the type id, to a callback. startLoad builds a new task, stores it in the public task field in
 * place of any earlier one, and executes it. doInBackground runs the search through
 * ThemeListLoader.searchThemes. onPostExecute casts the object it receives back to a list and
 * passes it on.
 */
package com.calbevex.easytouch.pink.helper;

import android.content.Context;

import com.calbevex.easytouch.pink.bean.PushTheme;
import com.calbevex.easytouch.pink.server.ThemeListLoader;

import java.util.ArrayList;

public final class KeywordListLoader {
    Context context;
    public KeywordListLoadTask task;

    public KeywordListLoader(Context context) {
        this.context = context;
    }

    /**
     * Any exception or other Throwable raised while creating or starting the task is printed and
     * dropped. In that case the callback is not called for this request.
     */
    public final void startLoad(KeywordLoadCallback callback, int typeId, String keyword) {
        try {
            task = new KeywordListLoadTask(callback, typeId, keyword);
            task.execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("e  ").append(e.getMessage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            new StringBuilder("Throwable  ").append(throwable.getMessage());
        }
    }

    public final class KeywordListLoadTask extends BackgroundTask {
        int typeId;
        String keyword;
        KeywordLoadCallback callback;

        @Override
        protected final Object doInBackground() {
            ArrayList<PushTheme> result = queryItems();
            return result;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // The object may be null when the search failed, and it is passed to the callback
            // unchanged.
            ArrayList<PushTheme> arraylist = (ArrayList<PushTheme>) obj;
            new StringBuilder("onPostExecute result ").append(arraylist);
            callback.onItemsLoaded(arraylist, typeId);
        }

        /**
         * Catches every Throwable from the search, so a failure yields null rather than an
         * exception.
         */
        private ArrayList<PushTheme> queryItems(){
            ArrayList<PushTheme> arraylist = null;
            try{
                ThemeListLoader themelistloader = new ThemeListLoader();
                arraylist = ThemeListLoader.searchThemes(KeywordListLoader.this.context, typeId, keyword);
            }
            catch (Exception e) {
                new StringBuilder("e  ").append(e.getMessage());
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                new StringBuilder("Throwable  ").append(throwable.getMessage());
            }
            return arraylist;


        }

        KeywordListLoadTask(KeywordLoadCallback keywordloadcallback, int typeId, String keyword) {
            callback = keywordloadcallback;
            this.typeId = typeId;
            this.keyword = keyword;
        }
    }

    /**
     * Implementations should accept a null list, which arrives when the search threw. typeId
     * echoes the value given to startLoad.
     */
    public static interface KeywordLoadCallback {
        public abstract void onItemsLoaded(ArrayList<PushTheme> arraylist, int typeId);
    }

}
