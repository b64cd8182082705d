/*
 * Creates uniquely named temp files in the app cache directory, keeping the extension of a given
 * name.
 */
package com.welranex.app.util;

import java.io.File;
import java.io.IOException;

public class TempFileUtils {

	public static File createTempFile(String fileName) {
		File file;
		String suffix = null ;
		if(fileName!=null) suffix = getFileExtension(fileName);
		try {
			// An empty suffix gives a name with no extension, whereas a null suffix would make
			// File.createTempFile add ".tmp". The method returns null if creation fails.
			file = File.createTempFile("FileUtils", suffix==null ? "" :suffix,
					AppUtils.getCacheDirectory());
			file.deleteOnExit();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * Returns the text from the last dot on: "a.b.jpg" gives ".jpg", while a name with no dot or
	 * ending in a dot gives null.
	 */
	public static String getFileExtension(String displayName) {
		 String suffix = null;
		 if (!displayName.endsWith(".")) {
		     int index = displayName.lastIndexOf(".");
		     if (-1 != index) {
		         suffix = displayName.substring(index);
		     }
		 }
		return suffix;
	}
}
