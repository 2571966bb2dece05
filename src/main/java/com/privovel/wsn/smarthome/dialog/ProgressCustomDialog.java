/*
 * Shows a progress bar that a timer advances by one step each second for about sixty seconds, with
 * a percentage and a status text. A java.util.Timer task increments progress, sets the bar and
 * posts SEARCH_IS messages to a Handler, which updates the text views. Once progress passes 60,
 * the task also posts SEARCH_OK, which stops the timer and shows completion. onStop cancels the
 * timer and onStart restarts it if it is not finished, so progress carries over a stop and start.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privovel.app.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义Dialog 带有进度条以及下载进度显示
 */
public class ProgressCustomDialog extends Dialog {

    /**下载完成消息 */
    public static final int SEARCH_OK               =  1166;
    /**下载进度更新消息 */
    public static final int SEARCH_IS               =  1167;
    /**下载进度条 */
    private ProgressBar mPbProgress                 =  null;
    /**下载进度 */
    private TextView mTvFileName                    =  null;

    private TextView textID                         =  null;

    /**
     * Replaced on each clientsend and set to null on stop; a cancelled Timer cannot take new
     * tasks, so a fresh instance is created.
     */
    private Timer timer                             =  new Timer();
    /**
     * Count of timer ticks; the bar maximum, the completion check and the percentage all use 60 as
     * the end.
     */
    private int progress                            =  0;
    private Context context;

    public ProgressCustomDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(false);
        this.context = context;
    }

    /**
     * Does nothing for a null activity; otherwise it shows the dialog first if it is hidden, then
     * applies the size.
     */
    public void setDialogsize(Activity activity) {
        if (activity != null) {
            if (!this.isShowing()) {
                ProgressCustomDialog.this.show();
                setsize(activity);
            } else {
                setsize(activity);
            }
        }
    }

    private void setsize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕分辨率
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Makes a square window four fifths of the screen width, dividing first with integer math:
        // a 1080 px wide screen gives 1080 / 5 * 4 = 864 px for both width and height.
        p.width = screenWidth / 5 * 4;
        p.height = p.width;
        getWindow().setAttributes(p);
    }

    private void setGravity(Activity activity) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.gravity = Gravity.CENTER;
    }

    private void setGravityCenter(Activity activity) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.gravity = Gravity.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scene_progress);
        mTvFileName = (TextView) findViewById(R.id.tvFileName);
        mPbProgress = (ProgressBar) findViewById(R.id.pbprogress);
        textID = (TextView) findViewById(R.id.textID);
        mPbProgress.setMax(60);
        clientsend();
    }


    /**
     * Any running timer is cancelled first so that two tasks never advance progress together. The
     * new task runs at once and then every 1000 ms.
     */
    private void clientsend() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        TimerTask task = new TimerTask() {
            public void run() {
                progress++;
                mPbProgress.setProgress(progress);
                Message msg = new Message();
                msg.what = SEARCH_IS;
                msg.getData().putInt("size", progress);
                handler.sendMessage(msg);
                // The check comes after the increment, so completion is first posted on the tick
                // that makes progress 61, about 60 seconds after start.
                if (progress > 60) {
                    handler.sendEmptyMessage(SEARCH_OK);
                }
            }
        };

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, 0, 1000);

    }

    private void stopclientsend() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // progress <= 60 keeps a finished run from restarting. On first show onCreate has already
        // started the timer, so this branch only acts after an onStop.
        if (timer == null && progress <= 60) {
            clientsend();
        }
    }

    @Override
    protected void onStop() {
        stopclientsend();
        super.onStop();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_OK:
                    stopclientsend();
                    textID.setText("下载完成");
                    mTvFileName.setText("100" + "%");
                    break;
                case SEARCH_IS:
                    int newsize = msg.getData().getInt("size");
                    // Clamps to 60 and scales with integer math: size 30 gives 30 * 100 / 60 =
                    // 50%, and size 61 gives 100%.
                    mTvFileName.setText(Math.min(newsize, 60) * 100 / 60 + "%");
                    textID.setText("下载中。。");
                    break;
            }
        }
    };


}
