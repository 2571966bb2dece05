/*
 * Extracts zip archives, from a file path or an app asset, into a folder through one private
 * stream routine. That routine creates folders as needed, throws IOException for any entry whose
 * canonical path falls outside the target folder, and either overwrites existing files or keeps
 * them.
 */
package com.privovel.app.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 文件
 */
public class ZipUtil {

	/**
	 * 把 zipFile 解压到 folder 下（保留目录结构，已有文件被覆盖）
	 */
	public static void unzip(String zipFile, String folder) throws IOException {
		// This path always overwrites; the stream opened here is closed by the routine's finally
		// block through the ZipInputStream.
		unzip(new FileInputStream(zipFile), new File(folder), true);
	}

	private static void unzip(InputStream in, File dir, boolean isReWrite) throws IOException {
		dir.mkdirs();
		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			// The trailing separator keeps a sibling folder such as "out2" from passing the prefix
			// test against a base "out".
			String dirPath = dir.getCanonicalPath() + File.separator;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (!(out.getCanonicalPath() + File.separator).startsWith(dirPath)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				if (out.exists() && !isReWrite) {
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					int n;
					// zin.read stops at the end of the current entry, so each file gets only its
					// own bytes.
					while ((n = zin.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * 把 assets 中的 zip 解压到 folder 下；isReWrite 为 false 时已有的文件不覆盖
	 */
	public static void unZip(Context context, String assetName, String folder, boolean isReWrite) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		unzip(in, new File(folder), isReWrite);
	}
}
