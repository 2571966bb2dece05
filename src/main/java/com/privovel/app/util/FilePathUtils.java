/*
 * Builds file-system locations for the app and creates missing folders as a side effect. These
 * cover a Download folder for updates, folders under external /Android/data/<package>/, the
 * DCIM/Camera folder for captured media, a Recorder folder in the internal cache, and WebView
 * cache and zip paths. getFilePath and getDownloadFilePath(url, override) work together to choose
 * a download name that is not already taken. Several methods catch exceptions and return null
 * instead of throwing.
 */
package com.privovel.app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.privovel.app.PrivovelApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定义文件路径的辅助类
 * 
 */
public class FilePathUtils {
	
	/**
	 * Type codes for getOutputMediaFile and getOutputMediaFileUri that choose image or video
	 * naming; any other value makes getOutputMediaFile return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1738;
	public static final int MEDIA_TYPE_VIDEO = 1739;

	/**
	 * 删除文件夹下的所有文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteDirectory(File path){
        // Empties the directory depth-first, ignoring each child's delete result, then deletes the
        // directory; only that last delete decides the result. For an existing plain file
        // listFiles gives null, so the method returns true and the file stays.
        if(path.exists()){
            File[] files = path.listFiles();
            if(files == null) return true;
            for(int i=0;i<files.length;i++){
                if(files[i].isDirectory()){
                   deleteDirectory(files[i]);
                }else{
                    files[i].delete();
                }
            }
        }
        return path.delete();
    }

	/**
	 * 获取/data/data/pkgname/cache/
	 * 
	 * @return
	 */
	public static File getCacheDir() {
		return PrivovelApp.getInstance().getCacheDir();
	}

	/**
	 * 获取下载文件的路径
	 * 
	 * @param name
	 * @return
	 */
	public static String getDownloadFilePath(String name) {
		String file = null;
		try {
			File temp = Environment.getExternalStorageDirectory();
			// The Download folder sits directly under the external storage root and is created on
			// first use.
			temp = new File(temp.getAbsolutePath() + File.separator + "Download");
			if(!temp.exists())temp.mkdirs();
			file = new File(temp.getAbsolutePath() + File.separator + name).getAbsolutePath();
		} catch (Exception e) {
			// On failure the method returns null.
			LogerUtil.post(e, "更新下载时，创建文件位置失败。");
		}
		return file;
	}

	public static String getDownloadFilePath(String url, boolean override) {

		String filePath;
		// The name is the text after the last separator, so ".../files/book.apk" gives "book.apk";
		// any query string stays part of the name.
		String downloadFileName = url
				.substring(url.lastIndexOf(File.separator) + 1);
		// With override the plain name is reused even if such a file exists; otherwise getFilePath
		// searches for a free numbered name.
		if (override) {
			filePath = getDownloadFilePath(downloadFileName);
		} else {

			filePath = getFilePath(downloadFileName, downloadFileName, 0);

		}

		return filePath;
	}
	
	public static File getExternalAppFile(String head,String path) {

		StringBuffer homeurl = new StringBuffer();
		if (head != null) {
			homeurl.append(head);
		}
		homeurl.append(Environment.getExternalStorageDirectory()
				.getPath()).append("/Android/data/")
				.append(PrivovelApp.getInstance().getPackageName())
				.append("/");
		if (path != null) {
			homeurl.append(path);
		}
		String homeurlString = homeurl.toString();
		File mFolder = new File(homeurlString);
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}
		return mFolder;
	}

	/**
	 * @return 外部存储下 /Android/data/包名/ 目录中的路径
	 */
	public static String getExternalAppPath(String head,String path) {

		StringBuffer homeurl = new StringBuffer();
		if (head != null) {
			homeurl.append(head);
		}
		homeurl.append(Environment.getExternalStorageDirectory()
				.getPath()).append("/Android/data/")
				.append(PrivovelApp.getInstance().getPackageName())
				.append("/");
		if (path != null) {
			homeurl.append(path);
		}
		String homeurlString = homeurl.toString();
		File mFolder = new File(homeurlString);
		
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}

		// The returned string includes head and any trailing path as given.
		return homeurlString;
	}

	/**
	 * 获得缓存文件目录路径
	 * 
	 * @return
	 */
	public static File getExternalCachePath() {
		// Returns null unless external storage is in the mounted state.
		return "mounted".equals(Environment.getExternalStorageState()) ? getExternalAppFile(
				null, "cache") : null;
	}

	/**
	 * 获得根储存盘路径
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getExternalPath() throws Exception{
		// Unlike getExternalCachePath, this throws instead of returning null when storage is not
		// mounted.
		if (!"mounted".equals(Environment.getExternalStorageState()))
			throw new Exception("路径获取异常");
		File f = Environment.getExternalStorageDirectory();
		return f.getPath();
	}

	/**
	 * Recursive search for a free name in Download. Trace with "b.apk" existing: version 0 gives
	 * an empty suffix and checks "b.apk" again, version 1 yields "b-1.apk", and if that exists
	 * version 2 yields "b-2.apk", and so on. The suffix goes before the last dot. A name with no
	 * dot, or only a leading dot such as ".x", gets the suffix at the end.
	 */
	public static String getFilePath(String defauultName, String name,
			int version) {

		String path = FilePathUtils.getDownloadFilePath(name);
		File file = new File(path);
		if (file.exists()) {

			String ver = (version > 0 ? "-" + version : "");
			if (defauultName.indexOf(".") > 0) {
				String ext = defauultName.substring(defauultName
						.lastIndexOf("."));
				String fname = defauultName.substring(0, defauultName
						.lastIndexOf("."));
				name = fname + ver + ext;
				path = getFilePath(defauultName, name, version + 1);
			} else {
				name = defauultName + ver;
				path = getFilePath(defauultName, name, version + 1);
			}
		}

		return path;
	}

	public static String getObbPath(Context context) {
		String file = null;
		try {
			File temp = Environment.getExternalStorageDirectory();
			// This only builds the path and does not create the folder.
			file = temp.getAbsolutePath() + "/Android/obb/" + context.getPackageName() + "/";
		} catch (Exception e) {
			
		}
		return file;
	}
	
	/** Create a file Uri for saving an image or video */
	public static Uri getOutputMediaFileUri(int type){
	      return Uri.fromFile(getOutputMediaFile(type));
	}

    /** Create a File for saving an image or video */
    public static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File dir = Environment.getExternalStorageDirectory();
        // Falls back to the internal cache directory when the storage root is not writable.
        if(!dir.canWrite()){
            dir = getCacheDir();
        }
        
        if(!dir.exists()){
            dir.mkdirs();
        }

        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.
        File mediaStorageDir = null;
        try {
        	mediaStorageDir = new File(dir.getAbsoluteFile() + File.separator + "DCIM");
        	if(!mediaStorageDir.exists()){
        		mediaStorageDir.mkdirs();
        	}
        	mediaStorageDir = new File(mediaStorageDir.getAbsoluteFile() + File.separator + "Camera");
        	if(!mediaStorageDir.exists()){
        		mediaStorageDir.mkdirs();
        	}
        } catch (Exception e) {
        	LogerUtil.post(e, "更新下载时，创建文件位置失败。");
        	return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "PRIVOVEL_IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "PRIVOVEL_VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
    
	public static String getRecorderFilePath(String name) {
		String file = null;
		try {
			File temp = PrivovelApp.getInstance().getCacheDir();
			temp = new File(temp.getAbsoluteFile() + File.separator + "Recorder");
			if(!temp.exists())temp.mkdirs();
			// An empty name is logged and the method returns null.
			if(StringUtil.isEmpty(name)){
				Log.i("录音路径错误", "录音文件名为空");
			}
			else file = temp.getAbsoluteFile() + File.separator + name + ".spx";
		} catch (Exception e) {
			LogerUtil.post(e, "录音时，创建文件位置失败。");
		}
		return file;
	}
    
    /**
	 * 获取WebView加载页面缓存文件路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getWebViewLocationCachePath(String path) {

		if (path != null) {
			path = path.trim();
			if (path.startsWith("file:///APP_CACHE_DIR")
					|| path.startsWith("APP_CACHE_DIR")) {
				String[] temp = path.split("APP_CACHE_DIR");
				path = temp[1];
				path = FilePathUtils.getExternalAppPath("file://", path);
			}
		}

		return path;
	}
   
    public static String getWebZipPath(String httpdownloadurl) {
		
		String zipPath = null;
		try {
			// The zip name is the MD5 of the download URL, so the same URL always maps to the same
			// file in the cache folder.
			zipPath = FilePathUtils.getExternalAppPath(
					null,
					"cache")+ File.separator + MD5Util.getMD5Str(httpdownloadurl) + ".zip";
			
		} catch (Exception e) {
			LogerUtil.post(e, "更新下载时，创建文件位置失败。");
		}
		return zipPath;
	}


}
