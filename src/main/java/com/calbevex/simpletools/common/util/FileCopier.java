/*
 * Streams bytes into a file in 8 KB chunks until the end of input, creating or truncating the
 * destination. The streams are closed in a finally block, so the input is closed even when the
 * destination cannot be opened.
 */
package com.calbevex.simpletools.common.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

	/** Copies the stream to the file at destPath and closes both. */
	public static void copy(InputStream in, String destPath) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			in.close();
		}
	}
}
