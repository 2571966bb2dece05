/*
 * A Button that shows a clear icon at its right end while it has text. When the finger lifts over
 * that icon, the text is emptied, ClearOnclick is called and the event is consumed. Any other lift
 * calls DateOnclick and then continues with normal button handling. A text watcher shows or hides
 * the icon, so clearing the text also hides it.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * 日期选择按钮：点右侧清除图标清空日期并回调，点其它位置回调选择日期
 */
public class ClearButton extends Button {

	public interface IDateOnclick {
		void DateOnclick();

		void ClearOnclick();
	}

	private Drawable clearDrawable;
	private IDateOnclick dateOnclick;

	public ClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square with sides equal to the text size.
		clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
		// Sets the starting state from any text given in the layout; the watcher only sees later
		// changes.
		setClearIconVisible(getText().length() > 0);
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
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Needs the icon to be present and the lift to fall in a right-hand strip as wide as
			// the icon, measured from the inner padding edge. Example: width 300, right padding 10
			// and icon 40 clear on x above 250.
			if (getCompoundDrawables()[2] != null
					&& event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
				setText("");
				if (dateOnclick != null) {
					dateOnclick.ClearOnclick();
				}
				// Returning true skips the button's own click handling for this lift.
				return true;
			}
			if (dateOnclick != null) {
				dateOnclick.DateOnclick();
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the other three compound drawables and swaps only the right one.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	public void setDateOnclick(IDateOnclick dateOnclick) {
		this.dateOnclick = dateOnclick;
	}
}
