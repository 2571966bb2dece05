/*
 * An EditText that shows a clear icon on the right while it has text; a finger lift over the icon
 * empties the field. A text watcher shows or hides the icon as the text changes, and
 * setShakeAnimation plays a short horizontal shake.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		// Starts hidden even when the layout supplies text; the icon appears only after the next
		// text change.
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Unlike ClearButton, the event still passes on to EditText afterwards, so normal focus
		// and cursor handling happens too.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	/**
	 * 左右晃动提示输入有误
	 */
	public void setShakeAnimation() {
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		// CycleInterpolator(5) runs five sine cycles within the 1000 ms, swinging the view between
		// +10 and -10 px.
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(1000);
		startAnimation(animation);
	}
}
