/*
 * Stores each value as the UTF-8 bytes of one file, named after its key, in the ACache folder of
 * the app's cache directory. get makes a new handle on every call, and all handles share the same
 * files. The system may delete cache files, so a null from getAsString can mean missing,
 * unreadable or cleared.
 */
package com.mibevo.vidyosample.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** 字符串缓存，每个键一个文件，放在应用的缓存目录里 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// Creates the folder when needed; the result is ignored, so a failure shows up only later
		// as failed reads or writes.
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		File file = new File(dir, key);
		if (value == null) {
			// Storing null removes the key, so a later getAsString returns null.
			file.delete();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] b = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(b);
			in.close();
			return new String(b, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public void clear() {
		// Null when the folder is missing or unreadable; only the entries directly inside it are
		// deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
