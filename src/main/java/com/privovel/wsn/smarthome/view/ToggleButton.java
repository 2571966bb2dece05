/*
 * Draws a slide switch from bitmaps and lets a drag decide its on or off state. Touch events store
 * the finger's x position in currentX and request a redraw. onDraw picks the background and the
 * knob offset from currentX while dragging, or from isSwitchOn otherwise. On release the state is
 * chosen by which half the finger ended in, and the listener is called only when that differs from
 * the last reported state. setToggleButtonStyle must run before the view is measured or drawn,
 * because both steps read the bitmaps it loads.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privovel.app.R;

public class ToggleButton extends View {
    private boolean isSlipping = false; // 是否正在滑动
    private boolean isSwitchOn = true; // 是否打开状态
    /**
     * Last state handed to the listener or set through setSwitchState; a release fires the
     * callback only when the new state differs from it.
     */
    private boolean proSwitchOn = true; // 上一次的状态
    private Bitmap switchBkgOn;
    private Bitmap switchBkgOff;
    private Bitmap slipBtn;
    /**
     * Finger x in view coordinates from the latest down or move event; it also picks the
     * background on every draw, so it keeps its last touch value after release.
     */
    private float currentX;
    private float left_slip;
    private OnSwitchStateChangeListener switchStateChangeListener;

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fills the three bitmap fields read by onMeasure, onDraw and onTouchEvent; they are null
     * until this runs.
     */
    public void setToggleButtonStyle() {
        switchBkgOn = BitmapFactory
                .decodeResource(getResources(), R.drawable.bkg_switch);
        switchBkgOff = BitmapFactory.decodeResource(getResources(),
                R.drawable.bkg_switch);
        slipBtn = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_slip);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes exactly the background's size and ignores the parent's measure specs.
        setMeasuredDimension(switchBkgOn.getWidth(), switchBkgOn.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        // Integer half of the width: with a 100 px background, any currentX above 50 shows the on
        // background.
        if (currentX > (switchBkgOn.getWidth() / 2)) {
            canvas.drawBitmap(switchBkgOn, matrix, paint);
        } else {
            canvas.drawBitmap(switchBkgOff, matrix, paint);
        }
        left_slip = 0;
        if (isSlipping) { // 是否是在滑动状态,
            if (currentX > switchBkgOn.getWidth()) { // 滑动到控件右边，再减功能图片的长度
                left_slip = switchBkgOn.getWidth() - slipBtn.getWidth();
            } else {
                // Centres the knob under the finger: with a 100 px background, a 40 px knob and
                // currentX 70, the knob starts at 70 - 20 = 50.
                left_slip = currentX - slipBtn.getWidth() / 2;
            }
        } else {
            if (isSwitchOn) {
                left_slip = switchBkgOn.getWidth() - slipBtn.getWidth();
            } else {
                left_slip = 0;
            }
        }
        // 对滑动的位置进行修正
        if (left_slip < 0) {
            // Keeps the knob inside the track: currentX 10 gives -10, set to 0 here; currentX 95
            // gives 75, cut to 100 - 40 = 60 below.
            left_slip = 0;
        } else if (left_slip > switchBkgOn.getWidth() - slipBtn.getWidth()) {
            left_slip = switchBkgOn.getWidth() - slipBtn.getWidth();
        }
        canvas.drawBitmap(slipBtn, left_slip, 0, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                currentX = event.getX();
                isSlipping = true;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                break;
            case MotionEvent.ACTION_UP:

                isSlipping = false;
                // Uses the same half-width test as the background, so the knob settles on the side
                // it was last shown on: currentX 70 of 100 turns it on.
                if (currentX > (switchBkgOff.getWidth() / 2)) {
                    isSwitchOn = true;
                } else {
                    isSwitchOn = false;
                }
                // 如果上一次的状态和当前状态发生改变，那么开始调用onSwitch 回调类中的状态实现方法
                if (isSwitchOn != proSwitchOn) {
                    // proSwitchOn advances only when a listener received the change, so without
                    // one, later releases still compare against the older state.
                    if (switchStateChangeListener != null) {
                        switchStateChangeListener.onSwitch(isSwitchOn);
                        proSwitchOn = isSwitchOn;
                    }
                }
                break;
        }
        // Every action, including ones not handled above, triggers a redraw; returning true keeps
        // this view receiving the rest of the gesture.
        invalidate();
        return true;

    }

    /**
     * Changes the state without calling the listener, and records it as already reported so the
     * next release notifies only on a real change.
     */
    public void setSwitchState(boolean checked) {
        isSwitchOn = checked;
        proSwitchOn = checked;
        invalidate();
    }

    /**
     * 滑动按钮的状态变化监听
     */
    public interface OnSwitchStateChangeListener {
        /**
         * 此处是通用开关button的状态回调实现
         */
        public abstract void onSwitch(boolean isOn);
    }

    /**
     * 此处定义需要实现的button的监听动作
     */

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        switchStateChangeListener = listener;
    }


}
