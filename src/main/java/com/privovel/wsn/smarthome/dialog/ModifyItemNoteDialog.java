/*
 * Dialog with a title and a single text field for editing a note. On confirm, the field's text
 * goes to setItemRemark, which is empty here, so an override receives it. The setters configure
 * the title and the field; cancel adds no handling.
 */
package com.privovel.wsn.smarthome.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.privovel.app.R;

/**
 * 修改备注对话框
 * 
 */
public class ModifyItemNoteDialog extends OaDialog
{
	public TextView titleTextView;
	public EditText contentEditText;
	
	public ModifyItemNoteDialog(Context context)
	{
		super(context);
		titleTextView = (TextView) findViewById(R.id.title);
		contentEditText = (EditText) findViewById(R.id.remark);
	}

	@Override
	protected int getDialogLayout()
	{
		return R.layout.modity_item_note_dialog;
	}

	@Override
	protected void handleDialogCancelEvent()
	{
	}

	public void setTitle(String title)
	{
		titleTextView.setText(title);
	}
	
	public void setContentHint(String hint)
	{
		contentEditText.setHint(hint);
	}
	
	public void setInputType(int type)
	{
		contentEditText.setInputType(type);
	}
	
	public void setContent(String content)
	{
		contentEditText.setText(content);
	}
	
	/**
	 * Replaces any filters already on the field with one maximum-length filter.
	 */
	public void setContentLength(int length)
	{
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}
	
	@Override
	protected void handleDialogConfirmEvent()
	{
		// Looks up the field again by the same id that contentEditText was found with.
		EditText remark = (EditText) findViewById(R.id.remark);
		setItemRemark(remark.getText().toString());
	}
	
	protected void setItemRemark(String remark)
	{
		
	}

}
