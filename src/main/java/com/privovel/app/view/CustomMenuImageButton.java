/*
 * Icon-only counterpart of the text menu button. It shows optional left and right images, ignores
 * titles, and picks a selector background and 15dp side padding from the style name.
 */
package com.privovel.app.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.privovel.app.R;
import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.interfaces.ICustomMenuButton;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.DensityUtil;

public class CustomMenuImageButton extends ImageButton implements ICustomMenuButton {

	public CustomMenuImageButton(Context context) {
		super(context);
		this.context = context;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
	}

	private Context context;
	public final static int STYLE_NORMAL = 1;
	public final static int STYLE_DROP = 2;

	@Override
	public void setContent(String text, String resUri,String rightImg) {

		// The text argument is not used; only non-null image URIs are applied.
		if(resUri!=null)
		  ButtonIcoUtil.displayImg(1,this, resUri, context);
		if(rightImg!=null)
			ButtonIcoUtil.displayImg(2,this, rightImg, context);
	}

	@Override
	public void setStyle(String style) {

		int style_val = 1;
		// "list" uses the selector_button_menu2 background and any other name uses
		// selector_button_menu1; padding is 15dp on both sides either way.
		if (style.equals("list"))
			style_val = 2;

		switch (style_val) {

		// list
		case STYLE_DROP:
			setBackgroundResource(R.drawable.selector_button_menu2);
			setPadding(DensityUtil.dip2px(context, 15), 0,
					DensityUtil.dip2px(context, 15), 0);
			break;
		// panel
		default:
			   setBackgroundResource(R.drawable.selector_button_menu1);
			   setPadding(DensityUtil.dip2px(context, 15), 0,
					   DensityUtil.dip2px(context, 15), 0);
		}
	}
	
	/**
	 * Left empty because an image button shows no text.
	 */
	public void setText(String string){}

	@Override
	public void setViewStyle(CustomButtonStyle style) {
		// Overwrites the background chosen by setStyle, so whichever of the two runs last decides
		// the background.
		this.setBackgroundDrawable(style.getStateDrawable());
	}
	
}
