/*
 * Lets the user record a voice clip by pressing and holding a record area, then uploads the file
 * and returns its URL to the caller. A touch-down inside the record area starts three things: the
 * recorder, a one-second timer that counts seconds, and a 300 ms amplitude poll that swaps the
 * hint image. Lifting the finger, or passing 60 seconds, stops all three through Loosen. Clips
 * shorter than four ticks are discarded, and longer ones turn the action button into the save
 * button. Saving uploads on a worker thread with one retry, then finishes with the URL, file name,
 * length and the caller's callback extra.
 */
package com.privovel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.handler.RecorderHandler;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.UuidUtil;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceUploadActivity extends BasicFinalActivity implements
    View.OnClickListener {

  /** 轮询间隔 */
  private static final int POLL_INTERVAL = 300;

  /**
   * Message code the upload handler treats as a failure, alongside FilePostUtil's own error code.
   */
  private static final int UPLOAD_FAILE = 125486;

  private Button btnCannel, btnAction, cancelBtn, confirmBtn;

  private TextView tvVoiceLenght, tvTip, tvTitle, confirm_title;

  private ImageView imgHintAnim;

  private LinearLayout layRecord, layDialog, layTip, layTop;

  // 每秒累加录音时长，超过 60 秒自动结束录音
  private Handler handler = new Handler() {
    // The handler is created in a field initialiser, so it is bound to the main looper. Its
    // messages, including ticks sent from the Timer thread, run on the UI thread.
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case TIMER_TASK:
          nowLenght++;
          // The timer's first tick fires at once, so the count passes 60 after about 60 seconds of
          // holding and recording ends through Loosen. The label is not updated on that tick.
          if (nowLenght > 60) {
            Loosen();
            DialogView.toastShow(getApplicationContext(), "录音长度最多60秒！");
          }
          else {
            tvVoiceLenght.setText(nowLenght + "''");
          }
          break;
      }
    };
  };

  // 定时读取录音振幅并刷新提示动画
  private Runnable mPollTask = new Runnable() {
    @Override
    public void run() {
      // Reschedules itself every 300 ms until stop() or onDestroy removes it from the handler.
      int amp = RecorderHandler.getInstance()
                               .getAmplitude();
      updateDisplay(amp);
      handler.postDelayed(mPollTask, POLL_INTERVAL);
    }
  };

  /**
   * Generated once per activity, so every re-recording reuses, and every delete removes, the same
   * file path.
   */
  private String voiceName = UuidUtil.getUUID();

  TimerTask task;

  Timer timer;

  final int TIMER_TASK = 10324;

  int nowLenght = 0;

  /**
   * 1 means idle and ready to record, 2 means recording. Touch handling and onDestroy branch on
   * it.
   */
  private int flag = 1;

  private void initView() {
    confirm_title = (TextView) findViewById(R.id.confirm_title);
    cancelBtn = (Button) findViewById(R.id.cancelBtn);
    confirmBtn = (Button) findViewById(R.id.confirmBtn);
    layDialog = (LinearLayout) findViewById(R.id.layDialog);
    layTip = (LinearLayout) findViewById(R.id.layTip);
    layTop = (LinearLayout) findViewById(R.id.layTop);
    tvTip = (TextView) findViewById(R.id.tvTip);
    tvTitle = (TextView) findViewById(R.id.tvTitle);
    // Requires a logged-in user, because a null from getUser() would throw here.
    layTop.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
    confirm_title.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
    layRecord = (LinearLayout) findViewById(R.id.layRecord);
    String title = getIntent().getStringExtra("title");
    if (title != null) {
      tvTitle.setText(title);
    }
    tvVoiceLenght = (TextView) findViewById(R.id.tvVoiceLenght);
    btnCannel = (Button) findViewById(R.id.btnCannel);
    btnAction = (Button) findViewById(R.id.btnAction);
    imgHintAnim = (ImageView) findViewById(R.id.imgHintAnim);
    tvVoiceLenght.setText("0''");
    btnCannel.setOnClickListener(this);
    btnAction.setOnClickListener(this);
    confirmBtn.setOnClickListener(this);
    cancelBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Confirms discarding the previous clip: it resets the count, hides the action button and
      // deletes the file so the next press can record.
      case R.id.confirmBtn:
        nowLenght = 0;
        tvVoiceLenght.setText("0''");
        btnAction.setVisibility(View.GONE);
        File file = new File(FilePathUtils.getRecorderFilePath(voiceName));
        if (file.exists()) {
          file.delete();
        }
        layTip.setVisibility(View.GONE);
        layDialog.setVisibility(View.VISIBLE);
        break;
      // Keeps the existing clip and returns to the record dialog.
      case R.id.cancelBtn:
        layTip.setVisibility(View.GONE);
        layDialog.setVisibility(View.VISIBLE);
        break;
      case R.id.btnCannel:
        // Errors from stop are ignored, so the file is still deleted and the activity still
        // finishes.
        try {
          stop();
        }
        catch (Exception e) {}
        File file2 = new File(FilePathUtils.getRecorderFilePath(voiceName));
        if (file2.exists()) {
          file2.delete();
        }
        finish();
        break;
      case R.id.btnAction:
        // The button text carries the state. Loosen sets the save label only for clips of four or
        // more ticks, and during recording the button shows a different label.
        if (btnAction.getText().toString().equals("保存")) {
          DialogView.loadingShow(this, "正在上传录音...");
          // The upload starts 400 ms after the loading dialog is shown, posted on a new Handler
          // bound to the main thread.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              upLoadRecord(true);
            }
          }, 400);
        }
        break;
    }
  }

  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_voice_upload);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setFinishOnTouchOutside(false);
    nowLenght = 0;
    initView();
  }

  @Override
  protected void onDestroy() {
    // Cancels the tick timer and drops pending ticks and amplitude polls. The recorder is stopped
    // only if a recording was still in progress.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    handler.removeCallbacksAndMessages(null);
    if (flag == 2) {
      RecorderHandler.getInstance()
                     .stopRecorder();
    }
    super.onDestroy();
  }

  int layRecordWidth, layRecordHeight;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Hit-tests the touch against the record area's window position and the size captured in
    // onWindowFocusChanged. That size stays 0 until the window first gains focus.
    int[] location = new int[2];
    layRecord.getLocationInWindow(location);
    int btn_rc_X = location[0];
    int btn_rc_Y = location[1];
    if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
      if (event.getY() >= btn_rc_Y && event.getY() <= btn_rc_Y + layRecordHeight
          && event.getX() >= btn_rc_X
          && event.getX() <= btn_rc_X + layRecordWidth) {
        // A clip already exists, so instead of recording over it, show the tip layout asking
        // whether to discard it.
        if (nowLenght != 0) {
          layDialog.setVisibility(View.GONE);
          layTip.setVisibility(View.VISIBLE);
          return super.onTouchEvent(event);
        }
        flag = 2;
        tvTip.setText("松开结束录音");
        btnAction.setText("正在录音...");
        btnAction.setVisibility(View.VISIBLE);
        // Starts the recorder and the amplitude poll. The count is reset to 0 before the timer is
        // scheduled with no initial delay.
        start(voiceName);
        nowLenght = 0;
        tvVoiceLenght.setText(nowLenght + "''");
        timer = new Timer();
        // Any previous task is cancelled before a new one replaces it.
        if (task != null) {
          task.cancel();
        }
        task = new TimerTask() {
          @Override
          public void run() {
            handler.sendEmptyMessage(TIMER_TASK);
          }
        };
        timer.schedule(task, 0, 1000);
      }
    }
    else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
      // Releasing anywhere ends the recording, not only inside the record area.
      Loosen();
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      // Width and height are read here because the view has been laid out by the time the window
      // gains focus.
      layRecordWidth = layRecord.getWidth();
      layRecordHeight = layRecord.getHeight();
    }
  }

  private void Loosen() {
    flag = 1;
    stop();
    tvTip.setText("按住开始录音");
    imgHintAnim.setImageResource(R.drawable.amp1);
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    // Example: released after 2.5 s, ticks at 0, 1 and 2 s give a count of 3, so the clip is
    // rejected. Released at 3.5 s, the count is 4 and the clip is kept.
    if (nowLenght < 4) {
      DialogView.toastShow(getApplicationContext(), "录音长度不得小于3''");
      nowLenght = 0;
      tvVoiceLenght.setText("0''");
      btnAction.setVisibility(View.GONE);
    }
    else {
      btnAction.setText("保存");
    }
  }

  private void setResult(String url, boolean isSuccess) {
    // Called from the upload thread. On success it returns the URL, file name, counted seconds and
    // the caller's callback extra with RESULT_OK, then finishes.
    DialogView.loadingHide();
    if (!isSuccess) {
      DialogView.toastShow(getApplicationContext(), "上传失败,请重新上传");
    }
    else {
      Intent it = new Intent();
      it.putExtra("url", url);
      it.putExtra("voice_name", voiceName);
      it.putExtra("voice_length", nowLenght);
      it.putExtra("callback", getIntent().getStringExtra("callback"));
      setResult(RESULT_OK, it);
      finish();
    }

  }

  private void start(String name) {
    RecorderHandler.getInstance()
                   .startRecorder(name);
    // The first amplitude poll runs 300 ms after the recorder starts.
    handler.postDelayed(mPollTask, POLL_INTERVAL);
  }

  private void stop() {
    // The poll is removed before the recorder stops, so it does not read amplitude from a stopped
    // recorder.
    handler.removeCallbacks(mPollTask);
    RecorderHandler.getInstance()
                   .stopRecorder();
    imgHintAnim.setImageResource(R.drawable.amp1);
  }

  private void updateDisplay(double signalEMA) {
    // Amplitudes are bucketed in pairs, from 0–1 showing amp1 up to 10–11 showing amp6. Anything
    // else, including 12 and above or negative values, shows amp7. For example, an amplitude of 7
    // shows amp4.
    switch ((int) signalEMA) {
      case 0:
      case 1:
        imgHintAnim.setImageResource(R.drawable.amp1);
        break;
      case 2:
      case 3:
        imgHintAnim.setImageResource(R.drawable.amp2);

        break;
      case 4:
      case 5:
        imgHintAnim.setImageResource(R.drawable.amp3);
        break;
      case 6:
      case 7:
        imgHintAnim.setImageResource(R.drawable.amp4);
        break;
      case 8:
      case 9:
        imgHintAnim.setImageResource(R.drawable.amp5);
        break;
      case 10:
      case 11:
        imgHintAnim.setImageResource(R.drawable.amp6);
        break;
      default:
        imgHintAnim.setImageResource(R.drawable.amp7);
        break;
    }
  }

  // 上传录音文件，首次失败时再重试一次
  private void upLoadRecord(final boolean isFirst) {
    // Each attempt runs on a new thread that prepares its own Looper before the PostHandler below
    // is built. Looper.loop blocks the thread until a case calls looper.quit.
    new Thread() {
      public void run() {
        try {
          Looper.prepare();
          final Looper looper = Looper.myLooper();
          // The signature is computed over an empty parameter list with the user's key, then
          // appended to the upload URL.
          String key = SignKeyHelp.createSign(
              new ArrayList<>(),
              AccountUtil.getUser()
                         .getSignKeyGF());
          String api_url = Constant.PATH_UPLOAD_FILE_URL + key;
          FilePostUtil.doPost(new PostHandler(VoiceUploadActivity.this) {
            @Override
            public void postStatusReport(long newcount) {}

            @Override
            public void setPostDataSize(long postsize) {}

            @Override
            public void handleMessage(Message msg) {
              switch (msg.what) {
                case FilePostUtil.UPDATE_SUCCESS:
                  // A response without a url key counts as a failure.
                  JSONObject json = JSON.parseObject(msg.obj.toString());
                  if (json.containsKey("url")) {
                    String url = json.getString("url");
                    setResult(url, true);
                  }
                  else {
                    // The retry passes false, so there are at most two attempts, and a second
                    // failure is reported through setResult.
                    if (isFirst) {
                      upLoadRecord(false);
                    }
                    else {
                      setResult(null, false);
                    }
                  }
                  looper.quit();
                  break;
                case FilePostUtil.UPDATE_ERROR:
                  if (isFirst) {
                    upLoadRecord(false);
                  }
                  else {
                    setResult(null, false);
                  }
                  looper.quit();
                  break;
                case UPLOAD_FAILE:
                  if (isFirst) {
                    upLoadRecord(false);
                  }
                  else {
                    setResult(null, false);
                  }
                  looper.quit();
                  break;
              }
            }

          }, api_url, FilePathUtils.getRecorderFilePath(voiceName));
          Looper.loop();
        }
        catch (Exception e) {
          // Exceptions thrown while signing or posting follow the same retry rule.
          if (isFirst) {
            upLoadRecord(false);
          }
          else {
            setResult(null, false);
          }
        }
      };
    }.start();
  }

}
