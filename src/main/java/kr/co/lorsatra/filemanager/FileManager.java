/*
 * Holds one current directory as a string and builds its filtered, sorted listing on each move;
 * EventHandler reads getCurrentDir to label rows and build paths. The file operations are
 * stateless helpers over java.io.File that report failure as false and log IOExceptions rather
 * than throw them. Copy, zip and extract all stream through write and pipe, with one 8 KB buffer
 * per call.
 */
package kr.co.lorsatra.filemanager;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import kr.co.lorsatra.utils.Logger;

/**
 * The file manager's current directory and its listing, and the file work that EventHandler
 * runs in the background. Paths have no trailing "/", the root is "/".
 */
public class FileManager {
	private static final String TAG = "FileManager";
	private static final int BUFFER = 8192;

	private String mCurrentDir;
	private boolean mShowHiddenFiles = false;
	/**
	 * The default sorts by name.
	 */
	private int mSortType = 1;

	public FileManager() {
		mCurrentDir = getHomeDir();
	}

	/** Starts in path, or in the home directory when path is no readable directory. */
	public FileManager(String path) {
		this();
		File dir = new File(path);
		if (dir.isDirectory() && dir.canRead()) {
			// trim keeps the no-trailing-slash rule for paths built here.
			mCurrentDir = trim(dir.getAbsolutePath());
		}
	}

	public String getHomeDir() {
		return trim(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public String getCurrentDir() {
		return mCurrentDir;
	}

	public void setShowHiddenFiles(boolean show) {
		mShowHiddenFiles = show;
	}

	/** 0 as listed, 1 by name, 2 by extension, 3 by size; folders come first. */
	public void setSortType(int type) {
		mSortType = type;
	}

	/** Makes path (a full path, or a name in the current directory) current and lists it. */
	public ArrayList<String> getNextDir(String path, boolean isFullPath) {
		// Nothing checks that path exists; a directory that can't be listed just yields an empty
		// listing.
		mCurrentDir = trim(isFullPath ? path : new File(mCurrentDir, path).getPath());
		return listCurrentDir();
	}

	/** Goes up to the parent directory (the root stays) and lists it. */
	public ArrayList<String> getPreviousDir() {
		// File("/").getParent() is null, so the root stays current.
		String parent = new File(mCurrentDir).getParent();
		if (parent != null) {
			mCurrentDir = parent;
		}
		return listCurrentDir();
	}

	public boolean isDirectory(String name) {
		return new File(mCurrentDir, name).isDirectory();
	}

	private ArrayList<String> listCurrentDir() {
		ArrayList<String> names = new ArrayList<String>();
		final File dir = new File(mCurrentDir);
		String[] list = dir.list();
		// null when the directory can't be read.
		if (list == null) {
			return names;
		}
		for (String name : list) {
			// Names starting with a dot are hidden unless setShowHiddenFiles(true) was called.
			if (mShowHiddenFiles || !name.startsWith(".")) {
				names.add(name);
			}
		}
		if (mSortType == 0) {
			return names;
		}
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				File fa = new File(dir, a);
				File fb = new File(dir, b);
				// Folders sort before files in every mode except 0.
				if (fa.isDirectory() != fb.isDirectory()) {
					return fa.isDirectory() ? -1 : 1;
				}
				int c = 0;
				if (mSortType == 2) {
					c = extension(a).compareToIgnoreCase(extension(b));
				} else if (mSortType == 3) {
					c = Long.compare(fa.length(), fb.length());
				}
				// Ties, and all of mode 1, fall back to the name ignoring case. Example in mode 3:
				// a.txt of 10 bytes, B.txt of 10 bytes and c.txt of 5 bytes order as c.txt, a.txt,
				// B.txt.
				return c != 0 ? c : a.compareToIgnoreCase(b);
			}
		});
		return names;
	}

	/** Renames the file or folder at path to newName in the same folder. */
	public boolean renameTarget(String path, String newName) {
		File from = new File(path);
		File to = new File(from.getParentFile(), newName);
		// Refuses an empty name, a name holding a path separator, or one that already exists
		// beside the file.
		if (newName.length() == 0 || newName.contains("/") || to.exists()) {
			return false;
		}
		return from.renameTo(to);
	}

	/** Full paths of the files and folders under dir whose names contain text, ignoring case. */
	public ArrayList<String> searchInDirectory(String dir, String text) {
		ArrayList<String> found = new ArrayList<String>();
		search(new File(dir), text.toLowerCase(), found);
		return found;
	}

	/**
	 * Depth-first; a matching folder is both listed and searched into, and folders that can't be
	 * listed are skipped.
	 */
	private void search(File dir, String text, ArrayList<String> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().toLowerCase().contains(text)) {
				found.add(f.getPath());
			}
			if (f.isDirectory()) {
				search(f, text, found);
			}
		}
	}

	/** Copies the file or folder src into destDir; false when nothing could be copied. */
	public boolean copyToDirectory(String src, String destDir) {
		File from = new File(src);
		// Example of the guard below: src /a/b into /a/b/c gives "/a/b/c/", which starts with
		// "/a/b/", so it is refused. The added slashes keep /a/bc from matching /a/b.
		// to.equals(from) catches a copy into src's own folder.
		File to = new File(destDir, from.getName());
		// neither onto itself nor a folder into itself
		if (to.equals(from) || (trim(destDir) + "/").startsWith(from.getPath() + "/")) {
			return false;
		}
		try {
			copy(from, to);
			return true;
		} catch (IOException e) {
			Logger.e(TAG, e.toString());
			return false;
		}
	}

	private void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			// Folders are made first so their children have a place to go.
			to.mkdirs();
			for (String name : from.list()) {
				copy(new File(from, name), new File(to, name));
			}
		} else {
			InputStream in = new FileInputStream(from);
			try {
				write(in, to);
			} finally {
				in.close();
			}
		}
	}

	/** Moves src into destDir, by renaming where it can, else by copy and delete. */
	public boolean moveToDirectory(String src, String destDir) {
		File from = new File(src);
		// A rename is tried first, which moves within one filesystem without copying.
		if (from.renameTo(new File(destDir, from.getName()))) {
			return true;
		}
		// && runs the delete only after a successful copy, so a failed copy never loses the
		// source.
		return copyToDirectory(src, destDir) && deleteTarget(src);
	}

	/** Deletes the file, or the folder with all it holds. */
	public boolean deleteTarget(String path) {
		File file = new File(path);
		// Children go first because File.delete fails on a non-empty folder; the result is only
		// the top item's delete, which fails if any child survived.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteTarget(f.getPath());
			}
		}
		return file.delete();
	}

	/** Zips the folder at path, with the folder's name as the root of the entries, into path.zip. */
	public boolean createZipFile(String path) {
		File dir = new File(path);
		try {
			// The zip is written beside the folder: /sdcard/notes becomes /sdcard/notes.zip. A
			// plain file also works and gives one entry, for example a.txt into a.txt.zip.
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(trim(path) + ".zip"));
			try {
				zip(dir, dir.getName(), zip);
			} finally {
				zip.close();
			}
			return true;
		} catch (IOException e) {
			Logger.e(TAG, e.toString());
			return false;
		}
	}

	private void zip(File file, String entry, ZipOutputStream zip) throws IOException {
		if (file.isDirectory()) {
			// A name ending in "/" marks a directory entry in the zip format, which keeps empty
			// folders.
			zip.putNextEntry(new ZipEntry(entry + "/"));
			zip.closeEntry();
			for (String name : file.list()) {
				zip(new File(file, name), entry + "/" + name, zip);
			}
			return;
		}
		zip.putNextEntry(new ZipEntry(entry));
		InputStream in = new FileInputStream(file);
		try {
			pipe(in, zip);
		} finally {
			in.close();
		}
		zip.closeEntry();
	}

	/** Extracts the zip file at zipPath into the folder dir. */
	public boolean extractZipFiles(String zipPath, String dir) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File to = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						to.mkdirs();
						continue;
					}
					// Parent folders are made for every file, since entries need not come after,
					// or come with, an entry for their folder.
					to.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					try {
						write(in, to);
					} finally {
						in.close();
					}
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (IOException e) {
			Logger.e(TAG, e.toString());
			return false;
		}
	}

	private static void write(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			pipe(in, out);
		} finally {
			out.close();
		}
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER];
		int n;
		// read returns -1 at the end of the stream and may fill less than the buffer, so only n
		// bytes are written.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Text after the last dot, with no extension when there is no dot: archive.tar.gz gives gz,
	 * and .bashrc gives bashrc.
	 */
	static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	private static String trim(String path) {
		// Strips trailing slashes but never the root's: /sdcard// becomes /sdcard, and / stays /.
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
