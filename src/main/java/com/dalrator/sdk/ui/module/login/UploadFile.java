/*
 * Wraps file paths as File objects; getUploadFiles maps each element of a raw list, which must be
 * a String, to one UploadFile.
 */
package com.dalrator.sdk.ui.module.login;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture file to upload.
 */
public class UploadFile {
	public final File file;

	UploadFile(String path) {
		file = new File(path);
	}

	public static List getUploadFiles(List paths) {
		List files = new ArrayList();
		for (Object path : paths) {
			files.add(new UploadFile((String) path));
		}
		return files;
	}
}
