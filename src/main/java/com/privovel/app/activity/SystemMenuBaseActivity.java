/*
 * Shared base for menu screens: it closes itself on resume unless a stored flag lets it stay, and
 * implements the ISystemMenu actions. Those actions open the contact, customer service, material
 * manager and QR scan screens, share the app, or log out. Subclasses supply only the layout and
 * the menu content.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.privovel.app.R;
import com.privovel.app.activity.contact.FriendListActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.interfaces.ISystemMenu;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.zxing.CaptureActivity;

public abstract class SystemMenuBaseActivity extends BasicFinalActivity implements ISystemMenu {
	
	@Override
    protected void onResume() {
        super.onResume();
        // The activity stays open on resume only when the stored "updataMenu" value is present and
        // not "true". A missing key (null) or "true" makes it finish, while, for example, "false"
        // keeps it open.
        String updataMenu = LocalStorageDBHelp.getInstance().getItem("updataMenu");
        boolean needupdate = true;
        if(updataMenu!=null && !"true".equals(updataMenu)){
        	needupdate = false;
        }
    	if(needupdate){
    		finish();	
    	}
    }
	
	@Override
	public void openContact(){
		Intent it = new Intent(this,FriendListActivity.class);
		startActivity(it);
	};
	
	@Override
	public void openCsActivity() {
		Intent it = new Intent(this,ClientServiceActivity.class);
		startActivity(it);
	}
	
	@Override
	public void openMaterial(){
		Intent intent = new Intent(this, MatterManagerActivity.class);
		intent.putExtra("choose", false);
		intent.putExtra("type", "all");
		startActivity(intent);
	}
	
	@Override
	public void openQrSearch() {
		//调用CaptureActivity 二维码扫描库
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// The scan result comes back to onActivityResult tagged with request code 1001.
		startActivityForResult(openCameraIntent, 1001);
	}

    @Override
    public void shareApp(){
    	// The share payload leaves the title empty and puts the shareAppStr resource text, inside
    	// single quotes, as the content.
    	String shareStr = "WEB_SHARE{img:'http://app.example/images/logo.png',url:'http://app.example/download/',title:'',content:'"+getString(R.string.shareAppStr)+"'}";
    	JSBridgeUtil.share(shareStr, SystemMenuBaseActivity.this);
    };

	@Override
	public void Quit(){
		// Guests leave without a confirmation; signed-in users must confirm first.
		if(AccountUtil.isGuest()){
			SystemUtil.exit_account_app(SystemMenuBaseActivity.this);
		}else{
			DialogView.confirm(SystemMenuBaseActivity.this, null,
					"确定退出当前帐号?", "退出", "取消", new OnDialogClickListener() {

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						super.onConfirmClick(dg, v, editStr);

						// Only after the confirm button is tapped is the current user's password
						// field overwritten with "0" and the account switched.
						AccountUtil.getUser().setPw("0");
						SystemUtil.change_account(SystemMenuBaseActivity.this);

					}
				}).show();
		}
	};
}
