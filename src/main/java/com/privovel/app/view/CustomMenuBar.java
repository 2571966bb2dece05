/*
 * Horizontal bar of menu buttons, split into left, center and right groups by two weighted spacer
 * views. init resets the bar, applies the style's background and inserts the spacers.
 * addCustomMenuButton then puts each button before the left spacer, before the right spacer, or at
 * the end, and two indexes track these insertion points. The buttons are also kept in a list so
 * they can be found by id or tag and updated.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.interfaces.ICustomMenuButton;
import com.privovel.app.model.CustomMenuJson;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuBar extends LinearLayout {

	/**
	 * The list keeps insertion order, not the order of the child views.
	 */
	private List<ICustomMenuButton> customMenuButtonList = new ArrayList<ICustomMenuButton>();
	private int divideLeftIndex;
	private View divideLeftView;
	private int divideRightIndex;
	private View divideRightView;
	private Context context;

	public CustomMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setVisibility(View.GONE);
	}

	public void addCustomMenuButton(String algin, ICustomMenuButton mCustomMenuButton) {

		customMenuButtonList.add(mCustomMenuButton);

		// Any value other than "left" or "center" puts the button in the right group.
		int alignGing = Gravity.RIGHT;
		if (algin.equals("left"))
			alignGing = Gravity.LEFT;
		else if (algin.equals("center"))
			alignGing = Gravity.CENTER;

		switch (alignGing) {
		case Gravity.LEFT:
			// After init the children are [Ls, Rs] with indexes 0 and 1. A left button A goes to
			// 0, giving [A, Ls, Rs], and both indexes move up because the right spacer shifted
			// too. A center button C then goes to 2, giving [A, Ls, C, Rs]. A right button is
			// appended after Rs.
			addView((View) mCustomMenuButton, divideLeftIndex++);
			// 修改右边索引同时加1
			divideRightIndex++;
			break;
		case Gravity.RIGHT:
			addView((View) mCustomMenuButton);
			break;
		case Gravity.CENTER:
			addView((View) mCustomMenuButton, divideRightIndex++);
			break;
		}

	}

	public void changeMenuButton(int id, String title,String img,String rightImg) {
		for (ICustomMenuButton btn : customMenuButtonList) {
			// Matches on view id and updates only the first match.
			if (btn.getId() == id) {
				btn.setContent(title, img,rightImg);
				break;
			}
		}
	}

	public void clear() {
		customMenuButtonList.clear();
		removeAllViews();
		setVisibility(View.GONE);
	}

	public List<ICustomMenuButton> getCustomMenuButtonList() {
		// Returns the list itself, so changes made through it affect later lookups.
		return customMenuButtonList;
	}

	public ICustomMenuButton getMenuButton(String id) {
		
		for (ICustomMenuButton _view : customMenuButtonList) {
			// Compares the string form of each button's tag with id; the method returns null when
			// nothing matches.
			if (_view.getTag().toString().equals(id)) {
				return _view;
			}
		}
		
		return null;
	}

	public void init(CustomMenuJson customMenuJson) {

		customMenuButtonList.clear();
		removeAllViews();
		setVisibility(View.VISIBLE);

		// 设置背景和样式
		CustomButtonStyle style = customMenuJson.getStyle();
		int bar_bg_DrawRes = style.getBar_bg_DrawRes();
		if (bar_bg_DrawRes > 0)
			setBackgroundResource(bar_bg_DrawRes);
		else
			setBackgroundColor(style.getBar_bgCorlor());

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// 加入2个分类控件
		divideLeftIndex = 0;
		divideRightIndex = 1;
		divideLeftView = new View(context);
		// Zero width with weight 1 makes the two spacers share the free space equally, which
		// centers the middle group and pushes the right group to the end.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		divideLeftView.setLayoutParams(params1);
		addView(divideLeftView);

		divideRightView = new View(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		divideRightView.setLayoutParams(params2);
		addView(divideRightView);

	}

}
