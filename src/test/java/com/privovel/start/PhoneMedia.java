/*
 * Answers media-store queries for images by walking the DCIM and Pictures folders of external
 * storage anew on every query and building an in-memory cursor from the files found. Only paths
 * ending in /images/media get rows; any other query gets an empty cursor with the asked columns.
 * Pictures added between queries show up in the next one, and inserts, updates and deletes change
 * nothing.
 */
package com.privovel.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's media store (authority "media"), as AppHost plays it: the pictures (jpg, png) in the storage card's
 * DCIM and Pictures folders, found when asked as Android's media scanner would have indexed them, newest first; each
 * folder is a bucket; no thumbnails.
 */
public class PhoneMedia extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The cursor has exactly the requested columns in the requested order, so each row below
		// is filled by position.
		MatrixCursor cursor = new MatrixCursor(projection);
		if (!uri.getPath().endsWith("/images/media")) {
			return cursor;
		}
		List<File> pictures = new ArrayList<File>();
		for (String folder : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
			find(new File(Environment.getExternalStorageDirectory(), folder), pictures);
		}
		// Newest first: the comparator passes b before a, so a file changed later sorts ahead.
		Collections.sort(pictures, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		for (File f : pictures) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String c = projection[i];
				// Unknown columns stay null. The hash is widened to long before abs, so
				// Integer.MIN_VALUE gives 2147483648 rather than a negative id, and a path hashing
				// to -7 gets _ID 7. BUCKET_ID hashes the parent path, so the files of one folder
				// share a bucket. DATE_MODIFIED turns milliseconds into seconds, 1500 ms giving 1.
				row[i] = c.equals(MediaStore.Images.Media._ID) ? (Object) Math.abs((long) f.getPath().hashCode())
						: c.equals(MediaStore.Images.Media.DATA) ? f.getPath()
						: c.equals(MediaStore.Images.Media.BUCKET_ID) ? String.valueOf(f.getParent().hashCode())
						: c.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? f.getParentFile().getName()
						: c.equals(MediaStore.Images.Media.DATE_MODIFIED) ? (Object) (f.lastModified() / 1000) : null;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	private static void find(File dir, List<File> pictures) {
		// listFiles returns null for a missing or unreadable folder, and the loop condition then
		// ends the walk there.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Lowercased so that .JPG and .Png match too.
			String name = files[i].getName().toLowerCase();
			if (files[i].isDirectory()) {
				find(files[i], pictures);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				pictures.add(files[i]);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
