/*
 * Builds a WebView that owns a horizontal ProgressBar as a child at its top-left, as wide as the
 * view and as tall as a dimension resource. The WebChromeClient set here drives the bar from the
 * page's reported progress, and the nested thread can push it forward on a timer. Apart from the
 * thread's reset to 0 when it starts, both only raise the bar's value, so whichever is ahead wins,
 * and a report of 100 hides the bar. The thread reads the bar's state off the UI thread and posts
 * each change back through the bar.
 */
package com.calbevex.easytouch.pink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.calbevex.easytouch.pink.R;

/**
 * WebView with a thin progress bar along its top edge. The bar follows the page's load progress
 * and hides when the page is loaded.
 */
public class ProgressWebView extends WebView {

    public ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = context.getResources().getDimensionPixelSize(R.dimen.web_progress_height);
        // AbsoluteLayout.LayoutParams puts the bar at x 0, y 0, which is how a WebView places its
        // child views; the width matches the WebView.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        // A later setWebChromeClient call replaces this client, and the bar then stops following
        // the page's progress.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden but its value is left as it was, so the next load
                // starts from that value unless a ProgressThread resets it to 0.
                if (newProgress >= 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() != VISIBLE) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    // Only a higher value is applied: a report of 40 while the thread has crept to
                    // 60 leaves 60 on the bar.
                    if (newProgress > progressBar.getProgress()) {
                        progressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Keeps the bar creeping forward while a page is slow to report progress: it never passes 90%
     * this way, and it stops once the bar is hidden, full, or after 30 seconds.
     */
    public static final class ProgressThread extends Thread {

        private final ProgressWebView view;
        private final long startTime;

        public ProgressThread(ProgressWebView view, long startTime) {
            this.view = view;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            // The bar is changed only through post, so each change runs on the UI thread; the
            // checks in the loop read visibility and progress from this thread.
            final ProgressBar bar = view.progressBar;
            bar.post(new Runnable() {
                @Override
                public void run() {
                    bar.setProgress(0);
                }
            });
            while (true) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    return;
                }
                long elapsed = System.currentTimeMillis() - startTime;
                // The visibility check ends the thread once onProgressChanged has reported 100 and
                // hidden the bar; an interrupt during the sleep also ends it.
                if (elapsed > 30000L || bar.getVisibility() != VISIBLE || bar.getProgress() >= 100) {
                    return;
                }
                // 90% is reached after about 4.5 seconds.
                final int creep = (int) Math.min(90L, elapsed / 50L);
                bar.post(new Runnable() {
                    @Override
                    public void run() {
                        // A posted value can arrive after real progress has passed it, so it is
                        // applied only when higher: at 2 s elapsed creep is 40, which is dropped
                        // if the page has already reported 55.
                        if (creep > bar.getProgress()) {
                            bar.setProgress(creep);
                        }
                    }
                });
            }
        }
    }
}
