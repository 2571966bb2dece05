/*
 * Abstract confirm/cancel dialog whose subclass supplies the layout and the action for each
 * button. Each click dismisses the dialog first and then calls the matching handler.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.privovel.app.R;

/**
 * 消息框对话活动。
 * 用户可根据自己的需求重写该对话框，利用该类所提供的接口处理确认和取消事件，只需完善触发事件后的处理操作即可。
 * 
 */
public abstract class OaDialog extends Dialog {
    
	public OaDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getDialogLayout runs inside the constructor, before the subclass's own fields are set,
        // so it should return a constant id. That layout must contain button_yes and button_no.
        setContentView(getDialogLayout());
        
        Button ok = (Button)findViewById(R.id.button_yes);
        Button cancel = (Button)findViewById(R.id.button_no);
        
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				handleDialogConfirmEvent();

			}
		});
        
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				handleDialogCancelEvent();
			}
		});
    }
    
	protected abstract int getDialogLayout();
	protected abstract void handleDialogConfirmEvent();
	protected abstract void handleDialogCancelEvent();

}
