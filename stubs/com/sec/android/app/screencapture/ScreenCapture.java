package com.sec.android.app.screencapture;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Samsung's system screen-capture library, which only Samsung firmware carries: on
 * any other device it captures nothing.
 */
public class ScreenCapture {

	public static void a() {
	}

	public static File a(Context context, String outputPath) {
		return null;
	}
}
