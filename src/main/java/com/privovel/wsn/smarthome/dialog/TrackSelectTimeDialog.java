/*
 * Offers four history time-range choices and reports the tapped one to a callback as an index,
 * then closes itself. show widens the window to 80% of the screen width. When the handler is null
 * a tap only dismisses.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privovel.app.R;

public class TrackSelectTimeDialog extends Dialog implements View.OnClickListener {

    private TimeTypeSelectHandle timeSelectHandle;
    private FragmentActivity fragmentActivity;

    public TrackSelectTimeDialog(FragmentActivity fragmentActivity, TimeTypeSelectHandle timeSelectHandle) {
        super(fragmentActivity, R.style.dialog);
        this.fragmentActivity = fragmentActivity;
        this.timeSelectHandle = timeSelectHandle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.track_select_time);
        findViewById(R.id.today_history).setOnClickListener(this);
        findViewById(R.id.yesterday_history).setOnClickListener(this);
        findViewById(R.id.before_history).setOnClickListener(this);
        findViewById(R.id.yoi_history).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void show() {
        super.show();
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Width is 80% of the display width in pixels, e.g. 1080 px gives 864.
        layoutParams.width = ((int) (0.8D * this.fragmentActivity.getResources().getDisplayMetrics().widthPixels));
        getWindow().setAttributes(layoutParams);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Indices follow button order: today_history 0, yesterday_history 1, before_history 2,
            // yoi_history 3.
            case R.id.today_history:
                timeOnItemclickHandle(0);
                break;

            case R.id.yesterday_history:
                timeOnItemclickHandle(1);
                break;

            case R.id.before_history:
                timeOnItemclickHandle(2);
                break;

            case R.id.yoi_history:
                timeOnItemclickHandle(3);
                break;

            default:
                break;
        }
    }

    /**
     * The callback runs before dismiss, so the handler sees the choice while the dialog is still
     * showing.
     */
    private void timeOnItemclickHandle(int position) {
        if (timeSelectHandle != null) {
            timeSelectHandle.timeTypeOnItemclick(position);
        }
        dismiss();
    }

    /**
     * Implemented by the caller to receive the chosen index, 0 to 3.
     */
    public interface TimeTypeSelectHandle {
        public void timeTypeOnItemclick(int position);
    }

}
