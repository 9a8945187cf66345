/*
 * Handles taps on the icon grid. A tap on the already-selected position is ignored; any other tap
 * shows a modal loading dialog and starts IconDownloadTask on a new thread, and that task's
 * handler messages later dismiss the dialog.
 */
package com.calbevex.easytouch.pink.ui;

import android.app.ProgressDialog;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.adapter.IconGridViewAdapter;

final class IconSelectListener implements IconGridViewAdapter.ItemClickListener {


    private final ThemeIconEditFragment fragment;

    IconSelectListener(ThemeIconEditFragment edit) {
        fragment = edit;
    }

    @Override
    public void onItemSelected(int position) {
        if (position == fragment.selectedPosition) {
            return;
        }
        fragment.progressDialog = ProgressDialog.show(fragment.activity, "", fragment.getString(R.string.loading));
            /*
             * 注意，当position为0的情况可不需要下载，直接设置主题为默认主题即可
			 */
        new Thread(new IconDownloadTask(fragment, position)).start();
    }

}
