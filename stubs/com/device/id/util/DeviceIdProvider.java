package com.device.id.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** Stand-in for a device-id library: a random id made once per installation and kept in a file. */
public class DeviceIdProvider {

	private static String id;

	public static synchronized String getDeviceId(Context context) {
		if (id != null) {
			return id;
		}
		File file = new File(context.getFilesDir(), "installation_id");
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			FileInputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = in.read(bytes);
			in.close();
			id = new String(bytes, 0, Math.max(read, 0), "UTF-8");
		} catch (IOException e) {
			id = UUID.randomUUID().toString();
		}
		return id;
	}
}
