/*
 * Uploads one local file as a multipart POST and reports the outcome to a PostHandler as Messages.
 * doPost runs on the calling thread and blocks it. It checks that the file exists, adds it as the
 * part "file", gives the handler the total size, and runs the request. It then sends
 * UPDATE_SUCCESS with the response body or UPDATE_ERROR with a message. deleteCacheImage removes
 * only files named the way FilePathUtils.getOutputMediaFile names images.
 */
package com.privovel.app.util;

import android.os.Message;
import android.util.Log;

import com.privovel.app.handler.PostHandler;
import com.privovel.app.help.HttpPostMultipartEntity;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FilePostUtil {
	/**
	 * Values for Message.what; handlers compare against these constants to tell the outcomes
	 * apart.
	 */
	public static final int UPDATE_ERROR = 1401071337;
	public static final int UPDATE_SUCCESS = 1401071148;//成功
	
	public static final int UPDATE_PROGRESS=1401071641;
	public static final int UPDATE_START=1401071642;
	
	public static void deleteCacheImage(String file_path){
		try{
			// The path check limits deletion to DCIM/Camera images with the PRIVOVEL_IMG_ prefix;
			// other paths are left alone and any exception is only printed.
			if(file_path.indexOf("/DCIM/Camera/PRIVOVEL_IMG_")>-1){
				File file=new File(file_path);
				if(file.exists())file.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
		
	public static void doPost(final PostHandler postHandler,String api_url,String file_path){
		//加文件到Post请求中
		HttpPostMultipartEntity entity = new HttpPostMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,postHandler);
		//HttpPost请求
		HttpPost mHttpPost;
		mHttpPost = new HttpPost(api_url);
		File mFile = new File(file_path);
		Message m;
   		// For a missing file only an error message is sent and no request is made.
   		if (!mFile.exists()){
   			m=Message.obtain();
   			m.obj= "File not found:"+file_path;
   			Log.e("File not found:", "不存在"+file_path);
   			m.what=UPDATE_ERROR;
			postHandler.sendMessage(m);
		}else{
			//加文件到Post请求中
			entity.addPart("file", new FileBody(mFile));
			// The entity is attached, and its content length is passed to the handler, before
			// execute, so the size is known when the upload starts.
			mHttpPost.setEntity(entity);
			
			//设置上传大小
			postHandler.setPostDataSize(entity.getContentLength());
			//HttpClient
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpContext mHttpContext = new BasicHttpContext();
		
			try {
				HttpResponse response = mHttpClient.execute(mHttpPost, mHttpContext);
				HttpEntity result=response.getEntity();
				String s = EntityUtils.toString(result);
				m=Message.obtain();
	   			m.obj=s;
	   			m.what=UPDATE_SUCCESS;
				postHandler.sendMessage(m);
			} catch (Exception e) {
				m=Message.obtain();
	   			m.obj="遇到上传错误:"+e.getMessage();
	   			// m.obj ends up as this fixed network message, so the handler never receives the
	   			// exception text.
	   			m.obj="上传失败,请检查网络";
	   			m.what=UPDATE_ERROR;
				postHandler.sendMessage(m);
			} finally {
				// The connection manager is shut down on both success and failure, since each call
				// creates its own DefaultHttpClient.
				mHttpClient.getConnectionManager().shutdown();
			}
		}
	}
}
