/*
 * Stand-in for aFileChooser's FileUtils: the file that a file: Uri names.
 */
package com.ipaulpro.afilechooser.utils;

import android.net.Uri;

import java.io.File;

public class FileUtils {

	public static File getFile(Uri uri) {
		return uri == null ? null : new File(uri.getPath());
	}
}
