/*
 * Pairs a directory with a sorted, duplicate-free list of files. Instances order by their
 * directory and can be copied with a separate list. checkAndAdd creates the list on first use, but
 * getFile, size and seekAndRemove expect it to exist already. The directory must be set before
 * compareTo, isEqualDirectory or isSubDirectoryOf is called.
 */
package udk.android.filescan;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDirectory implements Comparable<FileDirectory>, Serializable {
	private static final long serialVersionUID = 1L;

	private List<File> files;
	private File dir;

	/**
	 * Returns true only when f was not already present. The list is re-sorted after each insert,
	 * so getFile(i) follows the natural File (path) order.
	 */
	public boolean checkAndAdd(final File f) {
		if (this.files == null) {
			this.files = new ArrayList<File>();
		}

		if (!this.files.contains(f)) {
			this.files.add(f);

			Collections.sort(this.files);
			return true;
		}

		return false;
	}
	@Override
	public int compareTo(final FileDirectory fd) {
		return this.dir.compareTo(fd.getDir());
	}
	public FileDirectory copy() {
		final FileDirectory retVal = new FileDirectory();
		retVal.setDir(this.getDir());
		// The copy gets its own list, so later adds or removes on one instance leave the other
		// alone; the File objects themselves are shared.
		retVal.setFiles(this.files == null ? null : new ArrayList<File>(this.files));
		return retVal;
	}

	public File getDir() {
		return this.dir;
	}

	public File getFile(final int i) {
		return this.files.get(i);
	}

	public boolean isEqualDirectory(final File dir) {
		return this.dir.equals(dir);
	}

	/**
	 * For example, with dir /a, a directory /a/b gives true but /ab gives false, because the
	 * prefix tested is /a/.
	 */
	public boolean isSubDirectoryOf(final File dir) {
		if (this.isEqualDirectory(dir)) {
			return false;
		}

		// Containment is a prefix test on absolute paths, ending at a separator; an identical directory never counts
		// as its own subdirectory.
		final String parent = dir.getAbsolutePath().endsWith(File.separator) ? dir.getAbsolutePath() : dir.getAbsolutePath() + File.separator;
		return this.dir.getAbsolutePath().startsWith(parent);
	}
	public boolean seekAndRemove(final File f) {
		return this.files.remove(f);
	}
	public void setDir(final File dir) {
		this.dir = dir;
	}
	public void setFiles(final List<File> files) {
		this.files = files;
	}
	public int size() {
		return this.files.size();
	}
}
