package com.privovel.app.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.handler.BaseHandler;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.help.AppModuleDBHelp;
import com.privovel.app.service.UpdateModuleService;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.NetStateUtil;
import com.privovel.app.view.dialog.DialogView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoadModuleActivity extends BasicFinalActivity {

	String moduleDownloadUrl;
	String zipSavePath;

	UpdateModuleService.MoudleBinder binder;

	@ViewInject(id = R.id.tvMessage)
	TextView tvMessage;

	@ViewInject(id = R.id.smoothProgressBar1)
	SmoothProgressBar progressBar;
	@ViewInject(id = R.id.layContent)
	LinearLayout layContent;

	String moudleKey;

	ServiceConnection conn;

	Display dis;

	com.privovel.app.model.Module module;

	/**
	 * %1$d takes msg.arg1 and %% is a literal percent sign, so an arg1 of 42 reads "加载中(42%)".
	 */
	private String strForm = "加载中(%1$d%%)";

	private String url;

	/**
	 * Codes handled: 1525 is progress, 181409 is download done and starts the unzip, 140925 is
	 * initialization done, and 1545 and 1565 go straight to the exit animation.
	 */
	BaseHandler downloadModuleHander = new BaseHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			String str;
			switch (msg.what) {

			case 1545:
			case 1565:
				goNext(msg.what, msg.arg1);
				break;

			case 181409:
				tvMessage.setText("正在解压，请稍后...");
				// 下载完成后交给服务解压
				if (binder != null) {
					// The handler is set again before the unzip starts so the unzip reports to
					// this screen. Without a binder, goNext gets 181409, which MyAnimListener
					// treats as the default and finishes with no result.
					binder.setBaseHandler(downloadModuleHander);
					binder.startUnZip(zipSavePath, moudleKey);
				} else {// 如果downloadModuleService也被系统干掉。。。。。
					goNext(msg.what, msg.arg1);
				}
				break;

			case 1525:
				str = String.format(strForm, msg.arg1);
				tvMessage.setText(str);
				// At 100 the percentage text is replaced by the initialize string.
				if (msg.arg1 == 100) {
					tvMessage.setText(getResources().getString(R.string.initialize));
				}
				break;
			case 140925:
				tvMessage.setText("初始化完成");
				boolean isError = false;
				if (url.startsWith("file:///")) {
					String path = url.substring(7, url.lastIndexOf(".html") + 5);
					File file = new File(path);
					if (!file.exists()) {
						isError = true;
					}
				}

				// arg1 is reused as an error flag. A missing page (1) is later mapped to result
				// 1545 instead of 181409.
				msg.arg1 = isError ? 1 : 0;

				goNext(msg.what, msg.arg1);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Static, so it is shared by every instance in the process. It is set in onCreate and cleared
	 * by goNext or by declining the download dialog.
	 */
	static Boolean downloadIng = false;

	private void checkNetState() {

		// On a non-wifi connection the download waits for confirmation. Cancelling or touching
		// outside clears downloadIng and closes the screen.
		if (!NetStateUtil.isWifiConnection(this)) {
			DialogView.confirm(this, "下载请求", "使用当前功能需要更新模块." + "您正在使用非wifi连接,请问是否继续下载?", "继续下载", "暂不下载",
					new OnDialogClickListener() {
						@Override
						public void onCancelClick(Dialog dg, View v, String editStr) {
							downloadIng = false;
							super.onCancelClick(dg, v, editStr);
							finish();
						}

						@Override
						public void onClickOutSide(Dialog dg) {
							downloadIng = false;
							super.onClickOutSide(dg);
							finish();
						}

						@Override
						public void onConfirmClick(Dialog dg, View v, String editStr) {
							super.onConfirmClick(dg, v, editStr);
							DownAction();
						}
					}).show();
		} else {
			DownAction();
		}
	}

	/**
	 * The download only begins once the service is connected. The binder is kept so the later
	 * unzip can run on the same service.
	 */
	private void DownAction() {

		Intent service = new Intent(this, UpdateModuleService.class);

		conn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder = (UpdateModuleService.MoudleBinder) service;
				binder.setBaseHandler(downloadModuleHander);
				binder.startDown(moduleDownloadUrl, zipSavePath, moudleKey);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The handler is detached first so the service has nothing to post to once the
				// link is gone.
				binder.setBaseHandler(null);
				binder = null;
			}
		};
		bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void finish() {
		// Unbinding throws when the connection is not bound, so errors are ignored. conn is
		// cleared so a second finish does not unbind again.
		try {
			if (conn != null) {
				unbindService(conn);
			}
			conn = null;
		} catch (Exception e) {

		}
		super.finish();
	}

	/**
	 * Clears downloadIng, then over one second fades the content and collapses the progress bar
	 * vertically. The result is chosen when the fade ends.
	 */
	private void goNext(int what, int arg1) {
		downloadIng = false;
		Animation myAnimation_Alpha = new AlphaAnimation(1.0f, 0.0f);
		myAnimation_Alpha.setDuration(1000);
		Animation myAnimation_Scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		myAnimation_Scale.setDuration(1000);

		myAnimation_Alpha.setAnimationListener(new MyAnimListener(what, arg1));

		layContent.startAnimation(myAnimation_Alpha);
		progressBar.startAnimation(myAnimation_Scale);
	}

	@Override
	public void onBackPressed() {
		// Code 0 sets no result, and super.onBackPressed finishes right away, ahead of the
		// animation.
		goNext(0, 0);
		super.onBackPressed();
	}

	List<Integer> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Another instance is already loading, so this one closes at once.
		if (downloadIng) {
			finish();
			return;
		}

		downloadIng = true;

		this.url = getIntent().getStringExtra("url");
		setContentView(R.layout.act_load_module);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏

		// Content fades in over 0.5 s while the bar grows vertically from 10% over 1.5 s. The
		// module check waits for the longer scale animation.
		Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);
		myAnimation_Alpha.setDuration(500);
		Animation myAnimation_Scale = new ScaleAnimation(1.0f, 1.0f, .1f, 1.0f);
		myAnimation_Scale.setDuration(1500);
		myAnimation_Scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (url != null) {
					int last = url.indexOf("?");
					if (last == -1) {
						last = url.length();
					}
					String pathstr = url.substring(7, last);
					File f = new File(pathstr);
					if (!f.exists()) {

						Pattern p = Pattern.compile("files/(.+)/WebContent");
						Matcher matcher = p.matcher(url);
						if (matcher.find()) {

							moudleKey = matcher.group(1);
							module = AppModuleDBHelp.getModule(moudleKey);
							// The module table is checked first. Only when it has no entry is the
							// URL read from LocalStorageDBHelp.
							if (module == null) {
								moduleDownloadUrl = LocalStorageDBHelp.getInstance().getGItem(moudleKey);
							} else {
								moduleDownloadUrl = module.getUrl();
							}

							// Only URLs starting with "http" are downloaded. Anything else ends as
							// result 1545 with errorNo 0.
							if (moduleDownloadUrl != null && moduleDownloadUrl.startsWith("http")) {

								zipSavePath = FilePathUtils.getWebZipPath(moduleDownloadUrl);
								DownAction();
							} else {
								downloadModuleHander.sendEmptyMessage(1545);
							}
						} else {
							// No module key can be read from the url, so the screen exits with no
							// result.
							DialogView.toastShow(LoadModuleActivity.this, "模块地址错误，加载失败。", true);
							goNext(0, 0);
						}
					} else {
						// The page is already on disk, so nothing is downloaded and the screen
						// exits with no result.
						goNext(0, 0);
					}
				}
			}
		});

		layContent.startAnimation(myAnimation_Alpha);
		progressBar.startAnimation(myAnimation_Scale);
	}

	/**
	 * Sets the result for the stored code after the exit fade: 1545 with errorNo and url, 1565
	 * with url, and 140925 as 1545 when arg1 is 1, otherwise 181409. Any other code sets nothing.
	 * isFinishing skips the result when the screen is already closing, and finish is called in
	 * every case.
	 */
	private class MyAnimListener implements Animation.AnimationListener {

		int what;
		int arg1;

		MyAnimListener(int what, int arg1) {
			this.what = what;
			this.arg1 = arg1;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			switch (what) {
			case 0:

				break;

			case 1545: {
				if (!isFinishing()) {
					Intent intent = new Intent();
					intent.putExtra("errorNo", arg1);
					intent.putExtra("url", url);
					setResult(1545, intent);
				}
				break;
			}
			case 1565:
				if (!isFinishing()) {
					Intent intent = new Intent();
					intent.putExtra("url", url);
					setResult(1565, intent);
				}
				break;

			case 140925:
				if (!isFinishing()) {
					Intent intent = new Intent();
					intent.putExtra("url", url);
					setResult(arg1 == 1 ? 1545 : 181409, intent);
				}
				break;
			default:
				break;
			}

			finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
}
