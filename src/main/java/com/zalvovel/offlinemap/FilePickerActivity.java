/*
 * Implementers supply a FileFilter and the text prompting a file selection.
 */
package com.zalvovel.offlinemap;

import java.io.FileFilter;

public interface FilePickerActivity {

	FileFilter getFileFilter();

	String getFileSelectMessage();

}
