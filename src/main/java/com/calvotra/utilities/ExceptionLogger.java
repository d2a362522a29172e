/*
 * Builds a plain-text diagnostic file from the process's logcat dump, followed by the stack trace
 * held in MibevoSampleApplication.lastThrownException.
 */
package com.calvotra.utilities;

import android.content.Context;

import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class ExceptionLogger {

	/**
	 * Writes the app's log and the last uncaught exception to a file in the cache dir and returns
	 * its path, or null when the file cannot be written.
	 */
	public static String extractLogToFile(Context context){
		// The millisecond timestamp in the name gives each call its own file, so earlier dumps are
		// not overwritten.
		File file = new File(context.getCacheDir(), "calvotra_log_" + System.currentTimeMillis() + ".txt");
		try {
			PrintWriter writer = new PrintWriter(file, "UTF-8");
			try {
				// Since Android 4.1 an app reads only its own entries.
				Process process = new ProcessBuilder("logcat", "-d").redirectErrorStream(true).start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while((line = reader.readLine()) != null)
					writer.println(line);
				reader.close();
			} catch (IOException e) {
				// When logcat cannot run, the file records that and the stack trace is still
				// written after it.
				writer.println("No logcat: " + e);
			}
			if(MibevoSampleApplication.lastThrownException != null)
				MibevoSampleApplication.lastThrownException.printStackTrace(writer);
			writer.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
