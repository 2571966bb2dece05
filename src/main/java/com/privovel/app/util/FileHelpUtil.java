/*
 * File helpers for image upload: a temporary folder under external storage, recursive delete and
 * size, the MD5 of file contents, and saving bitmaps. A database table maps an MD5 to an already
 * uploaded URL, so the same content can reuse that URL. SaveUploadFileInfo and
 * getUploadFileInfoByMd5 share that table through PrivovelApp's database object.
 */
package com.privovel.app.util;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Environment;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.UploadFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * 文件工具：上传用的临时文件夹、文件 MD5 与已上传记录、大小、保存图片
 */
public class FileHelpUtil {
	/** 上传前压缩图片的临时文件夹 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/privovel/temp/";

	/** 文件夹不存在时建立，返回是否存在 */
	public static boolean isFolderExists(String strFolder) {
		File file = new File(strFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Returns false when mkdirs failed, e.g. without access to external storage.
		return file.exists();
	}

	/** 清空临时文件夹 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
	}

	private static void deleteFile(File f) {
		// listFiles is null for plain files, which ends the recursion. Children are deleted before
		// their folder, because a non-empty folder can't be deleted.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteFile(c);
			}
		}
		f.delete();
	}

	/** 先改名再删除，原位置马上可以放新文件 */
	public static void renameAndDelete(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return;
		}
		// The time suffix gives repeated calls for the same path distinct names. If renaming
		// fails, the file is deleted where it is.
		File to = new File(path + "_del" + System.currentTimeMillis());
		if (f.renameTo(to)) {
			f = to;
		}
		deleteFile(f);
	}

	/** 文件的 MD5（十六进制），读不了时为 null */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB blocks, so a large file is never loaded whole; any failure, including
			// a missing file, returns null.
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return MD5Util.toHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 记下已上传文件的地址 */
	public static void SaveUploadFileInfo(String md5, String url) {
		// Looks the md5 up first, so each md5 keeps a single row whose url is overwritten.
		UploadFileInfo info = getUploadFileInfoByMd5(md5);
		if (info == null) {
			info = new UploadFileInfo();
			info.setMd5(md5);
			info.setUrl(url);
			PrivovelApp.getInstance().getDb().save(info);
		} else {
			info.setUrl(url);
			PrivovelApp.getInstance().getDb().update(info);
		}
	}

	/** 同一内容（MD5）上传过时的记录 */
	public static UploadFileInfo getUploadFileInfoByMd5(String md5) {
		List<UploadFileInfo> l = PrivovelApp.getInstance().getDb().findAllByWhere(UploadFileInfo.class,
				"md5 = " + DatabaseUtils.sqlEscapeString(String.valueOf(md5)));
		// If there are duplicate rows, only the first one is used.
		return l.size() > 0 ? l.get(0) : null;
	}

	/**
	 * 文件或文件夹的大小；sizeType 1 为 B，2 为 KB，3 为 MB，4 为 GB
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = sizeOf(new File(filePath));
		// Any sizeType other than 2–4 returns bytes; e.g. 2048 bytes with type 2 gives 2.0.
		switch (sizeType) {
		case 2:
			return size / 1024d;
		case 3:
			return size / 1048576d;
		case 4:
			return size / 1073741824d;
		default:
			return size;
		}
	}

	private static long sizeOf(File f) {
		File[] files = f.listFiles();
		// A missing path also gives null here, and its length is 0.
		if (files == null) {
			return f.length();
		}
		long size = 0;
		for (File c : files) {
			size += sizeOf(c);
		}
		return size;
	}

	/** 保存为 folder/name.JPEG */
	public static void saveBitmap(Bitmap bm, String name, String folder) {
		isFolderExists(folder);
		File f = new File(folder, name + ".JPEG");
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			LogerUtil.post(e, "保存图片失败:" + f);
		}
	}
}
