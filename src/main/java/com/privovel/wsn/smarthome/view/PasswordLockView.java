/*
 * A four-digit PIN keypad overlay. onFinishInflate inflates the keypad layout into this frame and
 * routes every button to onClick. Digit presses go through passwordNumOnClickHandle, which appends
 * to tempPasswordBuffer, advances flag and fills the matching dot; at the fourth digit it reports
 * to the listener. Clear undoes one digit, and restored resets the buffer, counter, dots and
 * title. Call setPasswordListener before restored, because that is where the entry animation gets
 * loaded.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privovel.app.R;

/*
 * 
 * 密码锁屏
 * 
 */
public class PasswordLockView extends FrameLayout implements View.OnClickListener {

    // 密码锁背景
    private RelativeLayout passwordRootView;
    // 密码锁上面的提示 设置密码、请输入密码
    private TextView passwordTip;
    // 显示密码的点
    private ImageView dot1, dot2, dot3, dot4;
    // 密码锁上面的按钮
    private Button bt1, bt2, bt3, bt4, bt5;
    private Button bt6, bt7, bt8, bt9, bt0;
    private Button btnClear, btnCancle;

    // 动画
    private Animation animation;
    // 传递过来的密码
    private String passwordKey = "";
    // 是否自动校准
    private boolean autoCalibration = true;
    // 标题
    private String titleTip;

    /**
     * 保存临时密码
     */
    private StringBuffer tempPasswordBuffer = new StringBuffer();

    // 点击的个数
    private int flag = 0;

    /**
     * None of the constructors builds the keypad; the child views exist only once onFinishInflate
     * has run, which Android calls after inflating this view from XML.
     */
    public PasswordLockView(Context context) {
        super(context);
    }

    public PasswordLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated without a parent, so its root's layout params are dropped; the
        // MATCH_PARENT params added below take their place.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.password_lock, null);
        passwordRootView = (RelativeLayout) view.findViewById(R.id.password_root_view);
        passwordTip = (TextView) view.findViewById(R.id.tv_password_tip);
        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot2 = (ImageView) view.findViewById(R.id.dot2);
        dot3 = (ImageView) view.findViewById(R.id.dot3);
        dot4 = (ImageView) view.findViewById(R.id.dot4);
        bt0 = (Button) view.findViewById(R.id.btn_item_0);
        bt1 = (Button) view.findViewById(R.id.btn_item_1);
        bt2 = (Button) view.findViewById(R.id.btn_item_2);
        bt3 = (Button) view.findViewById(R.id.btn_item_3);
        bt4 = (Button) view.findViewById(R.id.btn_item_4);
        bt5 = (Button) view.findViewById(R.id.btn_item_5);
        bt6 = (Button) view.findViewById(R.id.btn_item_6);
        bt7 = (Button) view.findViewById(R.id.btn_item_7);
        bt8 = (Button) view.findViewById(R.id.btn_item_8);
        bt9 = (Button) view.findViewById(R.id.btn_item_9);
        btnCancle = (Button) view.findViewById(R.id.btn_cancle);
        btnClear = (Button) view.findViewById(R.id.btn_clear);
        bt0.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
        bt4.setOnClickListener(this);
        bt5.setOnClickListener(this);
        bt6.setOnClickListener(this);
        bt7.setOnClickListener(this);
        bt8.setOnClickListener(this);
        bt9.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(view, lp);
    }

    /**
     * Besides storing the callback, this loads the animation that restored plays. Without this
     * call restored still resets, but it does not animate.
     */
    public void setPasswordListener(PasswordListener custompassListener) {
        this.passwordListener = custompassListener;
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_top);
    }

    /**
     * 恢复状态
     * 
     * @param titleTip
     */
    public void restored(String titleTip) {
        // The dots are numbered 1 to 4 to match findimage and flag, so the loop starts at 1 and
        // not 0.
        for (int i = 1; i <= 4; i++) {
            findimage(i).setImageResource(R.drawable.password_lock_normal);
        }
        setTitleTip(titleTip);
        passwordTip.setText(getTitleTip());
        // The buffer and flag are cleared together because they must stay equal: flag counts the
        // filled dots and the buffer holds one character per dot.
        tempPasswordBuffer.delete(0, tempPasswordBuffer.length());
        flag = 0;
        if (animation != null) {
            // Cancelling first lets the slide-in restart from the beginning if restored is called
            // while a previous run is still playing.
            animation.cancel();
            animation.setDuration(400);
            passwordRootView.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_item_0:
                passwordNumOnClickHandle("0");
                break;
            case R.id.btn_item_1:
                passwordNumOnClickHandle("1");
                break;
            case R.id.btn_item_2:
                passwordNumOnClickHandle("2");
                break;
            case R.id.btn_item_3:
                passwordNumOnClickHandle("3");
                break;
            case R.id.btn_item_4:
                passwordNumOnClickHandle("4");
                break;
            case R.id.btn_item_5:
                passwordNumOnClickHandle("5");
                break;
            case R.id.btn_item_6:
                passwordNumOnClickHandle("6");
                break;
            case R.id.btn_item_7:
                passwordNumOnClickHandle("7");
                break;
            case R.id.btn_item_8:
                passwordNumOnClickHandle("8");
                break;
            case R.id.btn_item_9:
                passwordNumOnClickHandle("9");
                break;

            case R.id.btn_cancle:
                if (passwordListener != null) {
                    passwordListener.onCancel();
                }
                break;
            case R.id.btn_clear:
                // Backspace steps both counters down together. For example, after entering "12",
                // flag is 2: dot2 is blanked, flag becomes 1 and the buffer becomes "1". Pressing
                // it on an empty entry does nothing.
                if (flag > 0) {
                    ImageView iv = findimage(flag);
                    iv.setImageResource(R.drawable.password_lock_normal);
                    --flag;
                }
                if (tempPasswordBuffer.length() >= 1) {
                    tempPasswordBuffer.delete(tempPasswordBuffer.length() - 1, tempPasswordBuffer.length());
                }
                break;

        }
    }

    /**
     * 处理密码键盘点击事件
     * 
     * @param num
     */
    private void passwordNumOnClickHandle(String num) {
        // 判断是否输入超过了四位
        if (flag < 4) {
            // 页面填充字符，进行页面图形刷和锁验证
            tempPasswordBuffer.append(num);
            // flag is incremented before the lookup, so the first digit fills dot1 and the fourth
            // fills dot4.
            flag++;
            ImageView iv = findimage(flag);
            if (iv != null)
                iv.setImageResource(R.drawable.password_lock_on);
            // The listener fires only when the fourth digit arrives. After that, further digits
            // are ignored until restored resets the entry or clear removes a digit. Re-entering
            // that digit fires the listener again.
            if (tempPasswordBuffer.length() == 4) {
                // If no listener is set, a complete four-digit entry is simply held, and nothing
                // is reported.
                if (passwordListener != null) {
                    String tmpPassword = tempPasswordBuffer.toString();
                    boolean result = false;
                    // With auto calibration off, result stays false whatever was typed. With it
                    // on, passwordKey must be non-null, because equals is called on it. It
                    // defaults to "".
                    if (isAutoCalibration()) {
                        result = (passwordKey.equals(tmpPassword));
                    }
                    // onGestureFinish always runs before onPatternDetected, and both receive the
                    // same four-character string.
                    passwordListener.onGestureFinish(result, tmpPassword);
                    passwordListener.onPatternDetected(tmpPassword);
                }
            }
        } else {
            System.out.println("密码锁超过4位");
        }
    }

    /**
     * Maps a position from 1 to 4 onto its dot and returns null for any other value. Callers in
     * this class pass only flag values from 1 to 4.
     */
    public ImageView findimage(int i) {
        ImageView tempStar = null;
        switch (i) {
            case 1:
                tempStar = dot1;
                break;
            case 2:
                tempStar = dot2;
                break;
            case 3:
                tempStar = dot3;
                break;
            case 4:
                tempStar = dot4;
                break;
            default:
                break;
        }
        return tempStar;
    }

    private PasswordListener passwordListener;

    /**
     * Callbacks raised from onClick and passwordNumOnClickHandle: onGestureFinish with the match
     * result, onPatternDetected with the raw digits, and onCancel when the cancel button is
     * pressed.
     */
    public interface PasswordListener {

        /**
         * 密码手势输入已经完成
         */
        public void onGestureFinish(boolean isCalibration, String password);

        /**
         *密码手势改变后被调用
         * 
         * @param password
         */
        public void onPatternDetected(String password);

        public void onCancel();

    }

    public boolean isAutoCalibration() {
        return autoCalibration;
    }

    /**
     * Read only when a fourth digit completes an entry, so changing this affects the next
     * completed entry.
     */
    public void setAutoCalibration(boolean calibration) {
        this.autoCalibration = calibration;
    }

    public String getTitleTip() {
        return titleTip;
    }

    /**
     * restored calls this and then shows the value, so setting the title directly does not update
     * the tip text until the next restored call.
     */
    public void setTitleTip(String titleTip) {
        this.titleTip = titleTip;
    }

    public String getPasswordKey() {
        return passwordKey;
    }

    /**
     * The stored value is compared in full against the four typed digits, so a key of any other
     * length never matches.
     */
    public void setPasswordKey(String passwordKey) {
        this.passwordKey = passwordKey;
    }

}
