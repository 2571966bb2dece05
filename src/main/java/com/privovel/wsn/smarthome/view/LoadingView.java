/*
 * A centred vertical box holding a progress spinner, a message and a refresh button, built in code
 * in that order. Its three states come from reSet (spinner and message), showRereshButton (message
 * and button) and showonlyRereshText (message only). Each of these sets the visibility of both the
 * spinner and the button, so they can be called in any order. Button clicks are passed to the
 * RefreshOnclick callback when one is set.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载状态视图：加载中（转圈+文字）、加载失败（文字+刷新按钮）、只显示文字
 */
public class LoadingView extends LinearLayout {

	public interface RefreshOnclick {
		void refreshOnclickHandle(View view);
	}

	private ProgressBar progressBar;
	private TextView loadingText;
	private Button refreshButton;
	private RefreshOnclick refreshOnclick;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context);
		loadingText = new TextView(context);
		loadingText.setGravity(Gravity.CENTER);
		refreshButton = new Button(context);
		// Hidden at first, so the view starts in the loading state with an empty message until
		// text is set.
		refreshButton.setVisibility(GONE);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check lets the button be shown before a callback is registered.
				if (refreshOnclick != null) {
					refreshOnclick.refreshOnclickHandle(v);
				}
			}
		});
		addView(progressBar);
		addView(loadingText);
		addView(refreshButton);
	}

	/**
	 * Changes only the text and leaves the current state as it is.
	 */
	public void setLoadingText(String text) {
		loadingText.setText(text);
	}

	/**
	 * 回到加载中状态
	 */
	public void reSet(String text) {
		progressBar.setVisibility(VISIBLE);
		refreshButton.setVisibility(GONE);
		loadingText.setText(text);
	}

	/**
	 * 加载失败：显示提示和刷新按钮
	 */
	public void showRereshButton(String text, String buttonText) {
		progressBar.setVisibility(GONE);
		loadingText.setText(text);
		refreshButton.setText(buttonText);
		refreshButton.setVisibility(VISIBLE);
	}

	/**
	 * 只显示提示文字
	 */
	public void showonlyRereshText(String text) {
		progressBar.setVisibility(GONE);
		refreshButton.setVisibility(GONE);
		loadingText.setText(text);
	}

	public RefreshOnclick getRefreshOnclick() {
		return refreshOnclick;
	}

	public void setRefreshOnclick(RefreshOnclick refreshOnclick) {
		this.refreshOnclick = refreshOnclick;
	}
}
