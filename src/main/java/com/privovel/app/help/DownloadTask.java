/*
 * Downloads one URL to a local file on a background thread and reports each stage to a Handler as
 * a Message whose what is one of the DOWN_ constants. onPreExecute takes a partial wake lock and
 * sends DOWN_START, and doInBackground streams the body in 4 KB chunks while publishing percent
 * progress. onPostExecute then releases the lock and sends DOWN_SUCCESS for a null result or
 * DOWN_FAILE with the error text; onCancelled releases the lock instead. The URL is the first
 * execute argument, and the target path and handler come from the constructor.
 */
package com.privovel.app.help;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	
	public final static int DOWN_PROGRESS=1;
	
	public final static int DOWN_FAILE=2;
	
	public final static int DOWN_SUCCESS=3;
	
	public final static int DOWN_START=0;
	
	public final static int DOWN_CANCEL=4;

	private Context context;
	
	private PowerManager.WakeLock mWakeLock;
	
	String target;
	
	Handler handler;
	
	/**
	 * Cleared by setCancel and checked on every chunk together with isCancelled, so the loop stops
	 * at the next read.
	 */
	boolean doing=true;
	
	public DownloadTask(Context context,String target,Handler handler) {
		this.context = context;
		this.target=target;
		this.handler=handler;
    }

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(sUrl[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "Server returned HTTP " + connection.getResponseCode()
				+ " " + connection.getResponseMessage();

			
			// getContentLength gives -1 when the server sends no length, and then no progress is
			// published.
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			output = new FileOutputStream(target);

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling
				if (isCancelled()||!doing) {
					// This path sends DOWN_CANCEL itself because a cancelled AsyncTask gets
					// onCancelled instead of onPostExecute, and onCancelled sends nothing to the
					// handler.
					Message msg=new Message();
					msg.what=DOWN_CANCEL;
					handler.sendMessage(msg);
					input.close();
					return null;		
				}
					
				total += count;
				// publishing the progress....
				if (fileLength > 0) {
					// Percent of bytes so far: 2048 of 8192 gives 25. total is a long, so total *
					// 100 cannot overflow an int for large files.
					publishProgress((int) (total * 100 / fileLength));
				}
					
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// The exception text becomes the result, which onPostExecute sends as DOWN_FAILE.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		
		return null;
	
	}

	@Override
	protected void onPostExecute(String result) {
		// release the CPU lock taken in onPreExecute
		mWakeLock.release();
		if (result != null) {
			Message msg=new Message();
			msg.what=DOWN_FAILE;
			msg.obj=result;
			handler.sendMessage(msg);
		}else {
			Message msg=new Message();
			msg.what=DOWN_SUCCESS;
			handler.sendMessage(msg);
		}
			
	}

	@Override
	protected void onCancelled(String result) {
		// release the CPU lock taken in onPreExecute
		mWakeLock.release();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
		handler.sendEmptyMessage(DOWN_START);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		Message msg=new Message();
		msg.what=DOWN_PROGRESS;
		msg.obj=progress[0];
		handler.sendMessage(msg);
	}
	
	/**
	 * cancel(false) does not interrupt a read in progress; the doing flag ends the loop at the
	 * next chunk.
	 */
	public void setCancel(boolean run){
		doing=false;
		this.cancel(false);
	}

}
