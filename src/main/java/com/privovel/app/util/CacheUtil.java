/*
 * Removes the Recorder folder under the app cache directory by first renaming it with a
 * millisecond timestamp suffix, then deleting the renamed directory.
 */
package com.privovel.app.util;

import com.privovel.app.PrivovelApp;

import java.io.File;

public class CacheUtil {

	/**
	 * 清除录制的语音缓存
	 */
	public void clearRecordVoice(){
		String externalAppFileName = PrivovelApp.getInstance().getCacheDir().getAbsoluteFile()+File.separator+"Recorder";
		File f = new File(externalAppFileName);
		if (f.exists()) {
			File to = new File(externalAppFileName+System.currentTimeMillis());
			f.renameTo(to);
			FilePathUtils.deleteDirectory(to);
			
		}
	}
}
