/*
 * Shows a progress dialog for a batch download, counting successes in the progress bar's own
 * progress value and failures in a separate counter. Callers set the total through a constructor
 * or setMaxProgress, then report results with addDownloadProgress and addDownloadErrorCount, and
 * poll isDownloadCompleted. Views exist only after onCreate, so the methods that touch the bar
 * check it for null first.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privovel.app.R;

public class TemplateDownloadDialog extends AlertDialog {
	
	private ProgressBar downloadProgressBar = null;
	private int maxProgress = 100;
	private int currentProgress=0;
	/**
	 * Failures are kept here because the bar's progress holds only successes.
	 */
	private int downloadErrorCount=0;
	private TextView tvDownloadCount;
	private TextView tvDownloadSuccessCount;
	private TextView tvDownloadErrorCount;

	public TemplateDownloadDialog(Context context) {
		super(context);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public TemplateDownloadDialog(Context context, int maxProgress) {
		super(context);
		this.maxProgress = maxProgress;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public TemplateDownloadDialog(Context context, int theme, int maxProgress) {
		super(context, theme);
		this.maxProgress = maxProgress;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_download_dialog);

		downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
		tvDownloadCount = (TextView) findViewById(R.id.tv_download_count);
		tvDownloadSuccessCount = (TextView) findViewById(R.id.tv_download_success_count);
		tvDownloadErrorCount = (TextView) findViewById(R.id.tv_download_error_count);

		// 设置最大
		downloadProgressBar.setMax(maxProgress);
		// Restores any value passed to setDownloadProgress before the views existed.
		downloadProgressBar.setProgress(currentProgress);
		tvDownloadCount.setText("总码数："+maxProgress);
		tvDownloadSuccessCount.setText("下载成功：0");
		tvDownloadErrorCount.setText("下载失败：0");
	}

	/**
	 * 设置当前
	 * 
	 * @param newCurrent
	 */
	public void setDownloadProgress(int newCurrent) {
		// Kept in a field so a value set before onCreate is not lost.
		currentProgress=newCurrent;
		if(downloadProgressBar!=null){
			downloadProgressBar.setProgress(newCurrent);
		}
	}
	
	public void addDownloadProgress(int newCurrent) {
		if(downloadProgressBar!=null){
			// Successes accumulate in the bar itself; ProgressBar clamps to its max, so with max
			// 100, progress 98 and an add of 5 the result is 100.
			downloadProgressBar.setProgress(downloadProgressBar.getProgress()+newCurrent);
			if(isShowing()){
				tvDownloadSuccessCount.setText("下载成功："+downloadProgressBar.getProgress());
			}
			
		}
	}
	
	public boolean isDownloadCompleted() {
		boolean isCompleted=false;
		// Complete once successes plus failures reach the total, e.g. max 10 with 7 successes and
		// 3 errors gives 10 <= 10, so true.
		if(downloadProgressBar!=null&&maxProgress<=downloadProgressBar.getProgress()+downloadErrorCount){
			isCompleted=true;
		}
		return isCompleted;
	}
	
	public void addDownloadErrorCount(int newDownloadErrorCount) {
		downloadErrorCount=downloadErrorCount+newDownloadErrorCount;
		if(isShowing()){
			tvDownloadErrorCount.setText("下载失败："+downloadErrorCount);
		}
	}
	
	

	public int getDownloadErrorCount() {
		return downloadErrorCount;
	}

	public void setDownloadErrorCount(int downloadErrorCount) {
		this.downloadErrorCount = downloadErrorCount;
	}

	public int getDownloadSuccessCount() {
		// Before onCreate there is no bar, so the last value from setDownloadProgress is returned
		// instead.
		return downloadProgressBar!=null?downloadProgressBar.getProgress():currentProgress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int newMaxProgress) {
		maxProgress=newMaxProgress;
		if(downloadProgressBar!=null){
			downloadProgressBar.setMax(maxProgress);
		}
	}

	@Override
	public void show() {
		super.show();
		// super.show creates the views on first show, so the bar is non-null here; the error count
		// restarts at zero on every show while the bar keeps currentProgress.
		setDownloadErrorCount(0);
		downloadProgressBar.setProgress(currentProgress);
		tvDownloadCount.setText("总码数："+maxProgress);
		tvDownloadSuccessCount.setText("下载成功：0");
		tvDownloadErrorCount.setText("下载失败：0");
	}

}
