/*
 * Full-screen counter that counts from 0 to 60 once a second, drawing a green arc over a grey full
 * ring with the number in the middle, then sets result code 700, opens GridCameraActivity when a
 * username is stored, and finishes. initView waits for the first layout pass to learn the
 * container size; delayRunnable then builds the ring, arc and text and starts countRunnable.
 * countRunnable reposts itself every second until isStop is set, then hands off to msgHandler. The
 * back key is swallowed so the count cannot be left early, and onDestroy drops every pending
 * callback and message.
 */
package com.velribex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.customView.UCCircleView;
import com.velribex.util.UtilDimension;

@SuppressLint("HandlerLeak")
public class CountdownWindow extends Activity {

	private static String tag = "ActivityDeviceRegisterTimeWindow";

	private UCCircleView circleView;
	private int layContentWidth;
	private int layContentHeight;
	private TextView textViewCount;

	Handler delayHandler = new Handler();
	Handler countHandler = new Handler();
	private RelativeLayout layContent = null;
	private int count = 0;
	/**
	 * Set only by countRunnable once count passes 60 and never cleared, so the count runs a single
	 * time.
	 */
	private Boolean isStop = false;

	// 倒计时结束时的返回码
	protected static final int RESULT_COUNT_DOWN = 700;

	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			setResult(RESULT_COUNT_DOWN);
			String username = SmartHomeApp.getIntanceHelper().getUsername();
			if (!StringUtils.isEmpty(username)) {
				Intent intent = new Intent(CountdownWindow.this,
						GridCameraActivity.class);
				intent.putExtra("userNumber", username);
				startActivity(intent);
			}
			finish();
		}
	};

	Runnable countRunnable = new Runnable() {
		@Override
		public void run() {

			// 判断一分钟后停止
			if (count > 60) {
				count = 0;
				isStop = true;
			}

			textViewCount.setText(count + "");
			// Six degrees per second, so 60 gives a full 360 degree arc.
			circleView.setSweepAngle(count * 6);
			circleView.invalidate();

			if (!isStop) {
				Log.i(tag, "倒计时 继续");
				// Both branches use the same one second delay.
				if (count == 60) {
					countHandler.postDelayed(this, 1000);
				} else {
					countHandler.postDelayed(this, 1000);
				}
				count++;
			} else {
				Log.e(tag, "倒计时 停止");
				// The message is handled by msgHandler on the main thread, which sets the result
				// and finishes.
				Message msg = new Message();
				msgHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_down_window);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Removing pending runnables stops them touching views after the activity is gone.
		delayHandler.removeCallbacks(delayRunnable);
		countHandler.removeCallbacks(countRunnable);
		msgHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the user cannot dismiss the countdown.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		layContent = (RelativeLayout) findViewById(R.id.id_lay_content);
		ViewTreeObserver vto = layContent.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// Removing the listener on its first call makes the views get added only once,
				// even though later layout passes fire again.
				layContent.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				layContentWidth = layContent.getWidth();
				layContentHeight = layContent.getHeight();
				delayHandler.postDelayed(delayRunnable, 0);
			}
		});
	}

	Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			UCCircleView circleView1 = new UCCircleView(
					CountdownWindow.this);
			circleView1.setSweepAngle(360);
			circleView1.setRadius(UtilDimension.dip2px(CountdownWindow.this,
					130f));
			// Both circles share centre, radius (130dp) and stroke (35dp), so the green arc lies
			// exactly over the grey ring.
			circleView1.setCenter(layContentWidth / 2, layContentHeight / 2);
			circleView1.setStrokeWidth(UtilDimension.dip2px(
					CountdownWindow.this, 35f));
			circleView1.setRgb(240, 240, 240);
			circleView1.invalidate();
			layContent.addView(circleView1);

			circleView = new UCCircleView(
					CountdownWindow.this);
			circleView.setSweepAngle(0);
			circleView.setRadius(UtilDimension.dip2px(CountdownWindow.this,
					130f));
			circleView.setCenter(layContentWidth / 2, layContentHeight / 2);
			circleView.setStrokeWidth(UtilDimension.dip2px(
					CountdownWindow.this, 35f));
			circleView.setRgb(43, 213, 132);
			circleView.invalidate();
			layContent.addView(circleView);

			TextView txt = new TextView(CountdownWindow.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.CENTER;
			txt.setLayoutParams(lp);
			txt.setText("0");
			txt.setTextSize(100f);
			txt.setGravity(Gravity.CENTER);
			txt.setTextColor(Color.parseColor("#2bd584"));
			txt.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

			layContent.addView(txt);

			// textViewCount must be set before countRunnable is posted, since every run writes to
			// it.
			textViewCount = txt;

			Log.e(tag, "倒计时 启动");
			countHandler.postDelayed(countRunnable, 0);
		}
	};
}
