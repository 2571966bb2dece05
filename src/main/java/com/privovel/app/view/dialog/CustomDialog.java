/*
 * A Dialog that keeps its inflated content view so callers can look up the cancel, confirm and
 * message widgets. It shows only while CheckNoticService.IN_APP is true.
 */
package com.privovel.app.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.service.CheckNoticService;

public class CustomDialog extends Dialog {
	
	Activity act;
	private View view;
	public CustomDialog(Activity act, int theme) {
		super(act, theme);
		this.act=act;
	}
	
	public CustomDialog(Activity act) {
		super(act);
		this.act=act;
	}
	
	/**
	 * setView must be called first; until then view is null and these lookups fail.
	 */
	public Button getBtnCancel()
	{
		return (Button)view.findViewById(R.id.cancelBtn) ;
	}
	
	public Button getBtnConfirm()
	{
		return (Button)view.findViewById(R.id.confirmBtn) ;
	}
	
	public TextView getTvMessage(){
		return (TextView)view.findViewById(R.id.confirm_context) ;
	}
	
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Shows only if the activity is present, not finishing and IN_APP is true. If IN_APP is false,
	 * the activity is finished instead of showing the dialog.
	 */
	@Override
	public void show() {
		if(act!=null&&!act.isFinishing()&&CheckNoticService.IN_APP)
			super.show();
		else if(act!=null&&!CheckNoticService.IN_APP){
			act.finish();
		}
	}
}
