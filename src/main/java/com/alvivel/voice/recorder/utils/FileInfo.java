/*
 * Pairs a File with a flag saying whether it should be deleted, and is Serializable so it can
 * travel inside a ListFileInfo.
 */
package com.alvivel.voice.recorder.utils;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private File file;
	boolean needDel;

	public FileInfo() {
	}

	public FileInfo(File file, boolean needDel) {
		this.file = file;
		this.needDel = needDel;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	
	public void setNeedDel(boolean needDel) {
		this.needDel = needDel;
	}

	public boolean getNeedDel() {
		return needDel;
	}

}
