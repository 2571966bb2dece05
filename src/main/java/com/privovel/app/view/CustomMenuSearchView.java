/*
 * A horizontal search strip inside a CustomMenuBar that switches between a collapsed 48dp icon
 * (showShortcut) and an expanded input area (showInput). While expanded to full width, it hides
 * the bar's other menu buttons. The constructor inflates the layout and wires the clear, close and
 * search buttons plus the edit field's focus, text and touch events, forwarding them to an
 * optional listener. currentModel is set by the two show methods and decides what a search-button
 * click does: from the shortcut model it expands and raises the keyboard, and from the adjust or
 * full width models it hides the keyboard and reports the trimmed text. currentModel starts at
 * MODEL_NULL, so a search click before either show method runs does nothing.
 */
package com.privovel.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.privovel.app.R;
import com.privovel.app.interfaces.ICustomMenuButton;
import com.privovel.app.util.DensityUtil;

import java.util.List;

@SuppressLint("ViewConstructor")
public class CustomMenuSearchView extends LinearLayout implements View.OnClickListener {
	private final static String TAG = "CustomMenuSearchView";

	/**
	 * Display models held in currentModel; MODEL_NULL means neither showInput nor showShortcut has
	 * been called yet.
	 */
	public final static int MODEL_NULL = 0;
	public final static int MODEL_SHORT_CUT = 1;
	public final static int MODEL_ADJUST_WIDTH = 2;
	public final static int MODEL_FULL_WIDTH = 3;
	
	private CustomMenuBar customMenuBar;
	
	private CustomMenuSearchViewListener listener;
	
	private Context context;
	private InputMethodManager imm;
	
	private ImageButton clearBtn;
	private ImageButton closeBtn;
	private ImageButton searchBtn;
	private EditText inputEdit;
	/**
	 * Pixel width reserved for the search button when showInput sizes the input area in a
	 * non-full-width model.
	 */
	private int btnWidth;
	private ViewGroup inputLay;
	
	private int currentModel = MODEL_NULL;
	
	public CustomMenuSearchView(Context context,CustomMenuBar customMenuBar) {
		super(context);
		this.context = context;
		this.customMenuBar = customMenuBar;
		
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		
		//不用动态写代码，导入xml.
		View view  = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_menu_search_view, null);
		addView(view);
		closeBtn = (ImageButton) view.findViewById(R.id.search_close);
		clearBtn = (ImageButton) view.findViewById(R.id.search_clear);
		searchBtn = (ImageButton) view.findViewById(R.id.search_ok);
		inputEdit = (EditText) view.findViewById(R.id.search_input);
		inputLay = (ViewGroup) view.findViewById(R.id.search_inputLay);

		btnWidth = DensityUtil.dip2px(context, 48);
		
		// The clear button stays hidden until the text watcher sees non-empty text.
		clearBtn.setVisibility(GONE);
		clearBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);  //确定键
		
		inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(listener != null)
					listener.onFocusChange(hasFocus);
			}
		});
		
		inputEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, including the setText("") from the clear button, so the
				// listener is also told when the text becomes empty.
				if(s.toString().length() == 0)
					clearBtn.setVisibility(GONE);
				else
					clearBtn.setVisibility(VISIBLE);
				if(listener != null)
					listener.textOnChanged(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		inputEdit.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the press reports to the listener; returning false lets the EditText still
				// handle the touch for focus and cursor placement.
				if(event.getAction() == MotionEvent.ACTION_DOWN && listener != null)
					listener.onEditTouch();
				return false;
			}
		});
	}

	/**
	 * Walks every button the bar reports; setting them GONE frees room for the full-width input,
	 * and VISIBLE restores them.
	 */
	private void changeCustomMenuButtonListVisibility(int visibility){
		List<ICustomMenuButton> customMenuButtonList = customMenuBar.getCustomMenuButtonList();
		for (ICustomMenuButton c : customMenuButtonList) {
			c.setVisibility(visibility);
		}
	}

	private void doSearch(){
		// Trimmed before reporting, so whitespace-only input is sent as an empty string rather
		// than being skipped.
		String inputStr = inputEdit.getText().toString().trim();
		if(listener != null)
			this.listener.textOnSearch(inputStr);
	}

	@Override
	public void onClick(View v) {
		// 点击编辑文字的删除按钮
		if (v == clearBtn) {
			// Clearing the text also triggers the watcher, which reports the empty text to the
			// listener.
			inputEdit.setText("");
			clearBtn.setVisibility(View.GONE);
		}
		// 点击编辑文字的关闭按钮
		else if (v == closeBtn) {
			// Close hides the keyboard first, then collapses back to the icon and restores the
			// menu buttons.
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			showShortcut();
		}
		// 点击编辑文字的放大镜按钮
		else if(currentModel == CustomMenuSearchView.MODEL_SHORT_CUT){
			// 全屏预输入状态
	    	showInput(MODEL_FULL_WIDTH, 0);
	    	// 获取输入焦点
	    	inputEdit.requestFocus();
			// 显示输入法
			imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
    	}
		// 自适应宽度输入状态
		else if(currentModel == CustomMenuSearchView.MODEL_ADJUST_WIDTH){
			// Clearing focus makes the focus listener report false before the search text is
			// delivered.
			inputEdit.clearFocus();
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			doSearch();
    	}
		else if(currentModel == CustomMenuSearchView.MODEL_FULL_WIDTH){
			inputEdit.clearFocus();
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			doSearch();
		}
	}
	
	public void setCustomMenuSearchViewListener(CustomMenuSearchViewListener listener){
		this.listener =  listener;
	}

	/**
	 * width is only used outside MODEL_FULL_WIDTH: with width 400, and btnWidth and the 10dp left
	 * margin converting to 144 and 30 pixels, the input area gets 400 - 144 - 30 = 226 pixels.
	 */
	public void showInput(int model,int width){
		currentModel = model;
		Log.d(TAG,"showInput");
		// In every input model the whole view fills its parent, unlike the 48dp width used by
		// showShortcut.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);
		LayoutParams inputLayLP = null;
		if(model == MODEL_FULL_WIDTH){
			// Zero width with weight 1 lets the input take whatever space the close and search
			// buttons leave.
			inputLayLP = new LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f);
			inputLayLP.setMargins(0, DensityUtil.dip2px(context, 5), 0, DensityUtil.dip2px(context, 5));
			changeCustomMenuButtonListVisibility(GONE);//暂时隐藏menu按钮
			closeBtn.setVisibility(VISIBLE);
		}
		else{
			int marginsLeft = DensityUtil.dip2px(context, 10);
			inputLayLP = new LayoutParams(width - btnWidth - marginsLeft  , LayoutParams.FILL_PARENT);
			inputLayLP.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5), 0, DensityUtil.dip2px(context, 5));
			closeBtn.setVisibility(GONE);

		}
		inputLay.setLayoutParams(inputLayLP);
		inputLay.setVisibility(VISIBLE);
		searchBtn.setVisibility(VISIBLE);
	}
	
	/**
	 * Shrinks the view to a 48dp-wide strip, and keeps the search button visible as the trigger
	 * for expanding again.
	 */
	public void showShortcut(){
		currentModel = MODEL_SHORT_CUT;
		Log.d(TAG,"showShortcut");
		LayoutParams lp = new LayoutParams(DensityUtil.dip2px(context, 48),LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);
		changeCustomMenuButtonListVisibility(VISIBLE);//显示被隐藏的menu按钮
		closeBtn.setVisibility(GONE);
		inputLay.setVisibility(GONE);
		searchBtn.setVisibility(VISIBLE);

	}
	
	/**
	 * textOnChanged fires on each edit, textOnSearch only on a search click in an input model, and
	 * onEditTouch on each press of the edit field.
	 */
	public interface CustomMenuSearchViewListener {  
        public void textOnChanged(String searchText); 
        public void textOnSearch(String searchText);
        public void onFocusChange(boolean hasFocus);
        public void onEditTouch();
	}  
}
