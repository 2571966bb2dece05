/*
 * Text menu button for the custom menu bar. It sets its label and optional left and right icons
 * through ButtonIcoUtil, picks its side padding from a style name, and takes its text colour and
 * background from a CustomButtonStyle.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.interfaces.ICustomMenuButton;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.DensityUtil;

public class CustomMenuButton extends Button implements ICustomMenuButton {

	public CustomMenuButton(Context context) {
		super(context);
		this.context = context;
		// 15dip text; the button fills the bar's height, is as wide as its content, and centers
		// its content.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		setGravity(Gravity.CENTER);
	}

	private Context context;
	public final static int STYLE_NORMAL = 1;
	public final static int STYLE_DROP = 2;

	@Override
	public void setContent(String text, String resUri,String rightImg) {

		if(resUri!=null)
		  ButtonIcoUtil.displayImg(1,this, resUri, context);
		if(rightImg!=null)
			ButtonIcoUtil.displayImg(2,this, rightImg, context);
		setText(text);
		// The 5dp gap between icon and text is set only when there is both a left icon and
		// non-empty text.
		if (resUri != null && (text != null && text.length() != 0))
			setCompoundDrawablePadding(DensityUtil.dip2px(context,
					5));
	}

	@Override
	public void setStyle(String style) {

		int style_val = 1;
		// "list" gives 10dp left and 20dp right padding; any other name gives 10dp on both sides.
		if (style.equals("list"))
			style_val = 2;

		switch (style_val) {

		// list
		case STYLE_DROP:
			setPadding(DensityUtil.dip2px(context, 10), 0,
					DensityUtil.dip2px(context, 20), 0);
			break;
		// panel
		default:
			setPadding(DensityUtil.dip2px(context, 10), 0,
					DensityUtil.dip2px(context, 10), 0);
		}
	}
	
	public void setText(String string){
		// The cast calls TextView's CharSequence overload of setText; without it, this method
		// would call itself.
		this.setText((CharSequence)string);
	}

	@Override
	public void setViewStyle(CustomButtonStyle style) {
		this.setTextColor(style.getText_color());
		// Replaces any background set earlier.
		this.setBackgroundDrawable(style.getStateDrawable());
	}
}
