/*
 * Pairs a file path with a date given at construction, so files can be ordered and pruned by that
 * date rather than by file-system timestamps. Subclasses also get data streams over their own
 * path.
 */
package ru.belnotra.atlas.android.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public abstract class Datefile extends File {
	private static final long serialVersionUID = 1L;

	/**
	 * Set once by the constructor and read by getTime, compareTo and the delete helper; a null
	 * date makes each of them throw NullPointerException.
	 */
	protected Date mDate;

	protected Datefile(File parent, String child, Date date) {
		super(parent, child);
		mDate = date;
	}

	public long getTime() {
		return mDate.getTime();
	}

	/**
	 * An overload, not an override: File already implements Comparable<File> by path, so this date
	 * order applies only when the argument's static type is Datefile.
	 */
	public int compareTo(Datefile aProfile) {
		return mDate.compareTo(aProfile.mDate);
	}

	protected DataInputStream getDataInputStream() throws FileNotFoundException {
		return new DataInputStream(new FileInputStream(this));
	}

	/**
	 * With append true, writes go to the end of the existing file; with false, the file is
	 * truncated first.
	 */
	protected DataOutputStream getDataOutputStream(boolean append) throws FileNotFoundException {
		return new DataOutputStream(new FileOutputStream(this, append));
	}
	
	/**
	 * Every element must be a Datefile, or the cast throws partway through, after earlier
	 * deletions have already happened. Only strictly older files go: with dt at time 1000, a file
	 * dated 999 is deleted and one dated 1000 stays. The list itself keeps all its entries.
	 */
	public static void deleteDatefilesOlderThan(List<?> list, Date dt) {
		for(int i = 0; i < list.size(); i++) {
			Datefile f = (Datefile)list.get(i);
			if(f.getTime() < dt.getTime()) f.delete();
		}
	}
}
