/*
 * Wraps a list of FileInfo entries in a Serializable holder; the constructor and setter keep the
 * caller's own list, so later changes to it show here.
 */
package com.alvivel.voice.recorder.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class ListFileInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private ArrayList<FileInfo> listFile = new ArrayList<FileInfo>();

	public ListFileInfo() {
	}
	
	public ListFileInfo(ArrayList<FileInfo> listFile) {
		setListFile(listFile);
	}

	public ArrayList<FileInfo> getListFile() {
		return listFile;
	}

	public void setListFile(ArrayList<FileInfo> listFile) {
		this.listFile = listFile;
	}

}
