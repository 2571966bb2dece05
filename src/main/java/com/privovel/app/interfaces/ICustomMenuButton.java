/*
 * View-like contract for a title-bar button that mirrors View's id, tag, enabled, visibility and
 * click-listener methods, and adds setters for content, text and style.
 */
package com.privovel.app.interfaces;

import android.view.View;

import com.privovel.app.help.CustomButtonStyle;

/**
 * 标题栏自定义按钮（文字按钮或图片按钮）
 */
public interface ICustomMenuButton {
	int getId();

	Object getTag();

	void setTag(Object tag);

	void setContent(String text, String resUri, String rightImg);

	void setStyle(String style);

	void setText(String string);

	void setViewStyle(CustomButtonStyle style);

	void setEnabled(boolean enabled);

	void setVisibility(int visibility);

	void setOnClickListener(View.OnClickListener l);
}
