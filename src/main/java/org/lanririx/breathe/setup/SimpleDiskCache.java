/*
 * Keeps each entry as a file named by the MD5 of its key. put writes through a temporary file and
 * then trims the directory; getBitmap decodes a file at reduced size and refreshes its timestamp.
 * File modification times serve as the use order, so a read marks an entry as recent and
 * trimToSize deletes the oldest first. No index or in-memory state is kept, and the total size is
 * summed from the directory on every put.
 */
package org.lanririx.breathe.setup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache on disk: one file per key in the given directory. When the files together exceed
 * the size limit, the least recently used ones are deleted.
 */
public class SimpleDiskCache {

	private final File dir;
	private final long maxSize;

	private SimpleDiskCache(File dir, long maxSize) {
		this.dir = dir;
		this.maxSize = maxSize;
	}

	/**
	 * appVersion is not used: entries stay valid across versions.
	 */
	public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
		// An existing directory is used as it is; otherwise it is created along with any missing
		// parents.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot create cache directory " + dir);
		return new SimpleDiskCache(dir, maxSize);
	}

	/**
	 * Stores the stream's bytes under the key, replacing an earlier entry.
	 */
	public void put(String key, InputStream data) throws IOException {
		// Written under a .tmp name and renamed only once complete, so getBitmap never finds a
		// half-written entry. The input stream is read to its end but not closed here.
		File tmp = new File(dir, fileName(key) + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = data.read(buf)) != -1)
				out.write(buf, 0, n);
		} finally {
			out.close();
		}
		File file = new File(dir, fileName(key));
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot write cache entry " + file);
		}
		trimToSize();
	}

	/**
	 * The entry decoded and scaled down by powers of two to no less than the requested size, or
	 * null when there is no entry for the key.
	 */
	public BitmapEntry getBitmap(String key, int reqWidth, int reqHeight) throws IOException {
		File file = new File(dir, fileName(key));
		if (!file.isFile())
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// A zero or negative request decodes at full size.
		if (reqWidth > 0 && reqHeight > 0) {
			// Halves while both sides stay at least the request: 1000x800 asked for 200x200 gives
			// sample 2, then 4 (250x200), and stops before 8 (125x100).
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
				sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		// A file that cannot be decoded counts as no entry.
		if (bitmap == null)
			return null;
		// Touching the file marks it as recently used for trimToSize.
		file.setLastModified(System.currentTimeMillis());
		return new BitmapEntry(bitmap);
	}

	private void trimToSize() {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		long size = 0;
		for (File f : files)
			size += f.length();
		if (size <= maxSize)
			return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes oldest first until the total fits: with a 3 MB limit and files of 2, 1 and 2 MB
		// from oldest to newest, only the oldest 2 MB goes, leaving 3 MB.
		for (int i = 0; i < files.length && size > maxSize; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	// Keys may hold any characters; the file name is their MD5 in hex.
	private static String fileName(String key) throws IOException {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x keeps leading zeros, so every name has 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public static class BitmapEntry {
		private final Bitmap bitmap;

		public BitmapEntry(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
}
