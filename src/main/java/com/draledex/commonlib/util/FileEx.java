package com.draledex.commonlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class FileEx implements Serializable {

	private byte[] byteStream = null;

	public FileEx() {
	}

	/**
	 * Stays null until a read succeeds.
	 */
	public byte[] getFile() {
		return byteStream;
	}

	public void read(File file) throws IOException {
		FileInputStream fin = null;
		try {
			byte[] ba = new byte[new Integer((int) file.length()).intValue()];
			fin = new FileInputStream(file);
			fin.read(ba);
			byteStream = ba;
		} catch (Exception e) {
			// Errors other than the close below are printed and passed to the caller, leaving the
			// previous contents in place.
			e.printStackTrace();
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException(e);
		} finally {
			if (fin != null) {
				// A failure while closing still propagates as IOException.
				fin.close();
			}
			fin = null;
		}
	}
}
