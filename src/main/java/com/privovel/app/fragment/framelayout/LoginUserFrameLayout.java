/*
 * Shows one saved account as a row. setData fills the avatar, title and info from a map and wires
 * the three buttons to post messages to the given Handler. The remove and switch actions send the
 * info text as their payload. The views are public fields, so callers can reach them directly.
 */
package com.privovel.app.fragment.framelayout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.help.CroppedImageDisplayer;

import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class LoginUserFrameLayout extends FrameLayout {
	public TextView title,info;
	public ImageView img;
	public Button reloginBtn,changeBtn;
	public ImageButton removeBtn;

	public LoginUserFrameLayout(Context context) {
		super(context);
		setupViews();
	}
	
	public void setData(Map<String,Object> map,final Handler handler){
		String imgPath = null;
		// A missing or non-String img value leaves imgPath null, because the ClassCastException is
		// swallowed.
		try{
			imgPath = (String) map.get("img");
		}catch(Exception e){
			
		}
		FinalBitmap fb=FinalBitmap.create(getContext()); 
		// Images are drawn through CroppedImageDisplayer, and a failed load shows the default head
		// drawable.
		BitmapDisplayConfig bcf=new BitmapDisplayConfig().setDisplayer(new CroppedImageDisplayer());
		bcf.setLoadfailBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.head_default_yixin));
		// A null path is replaced by a fixed URL rather than being passed to display.
		fb.display(img, imgPath==null?"http://gapp.privovel.com/404":imgPath, bcf);
		String number = (String) map.get("info");
		title.setText((String) map.get("title"));
		info.setText(number);

		OnClickListener clickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.user_list_removeAccountBtn:{
					// Remove posts 62219 with the info text as payload; getText returns a
					// CharSequence, not a String.
					Message msg=new Message();
					msg.what=62219;
					msg.obj=info.getText();
					handler.sendMessage(msg);
					break;
				}
				case R.id.user_list_loginBtn:{
					// The switch button, id user_list_loginBtn, hides reloginBtn before it posts
					// 62222 with the info text.
					reloginBtn.setVisibility(View.GONE);
					Message msg=new Message();
					msg.what=62222;
					msg.obj=info.getText();
					handler.sendMessage(msg);
					break;
				}
				case R.id.reloginBtn:{
					// Relogin posts 653 with no payload.
					Message msg=new Message();
					msg.what=653;
					handler.sendMessage(msg);
					break;
				}
				}
			}
		};
		
		reloginBtn.setOnClickListener(clickListener);
		removeBtn.setOnClickListener(clickListener);
		changeBtn.setOnClickListener(clickListener);
	}
	private void setupViews() {
		View convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.adapter_user_list, null);
		img = (ImageView) convertView.findViewById(R.id.user_list_img);
		title= (TextView) convertView.findViewById(R.id.user_list_name);
		info= (TextView) convertView.findViewById(R.id.user_list_info);
		removeBtn=(ImageButton) convertView.findViewById(R.id.user_list_removeAccountBtn);
		changeBtn=(Button) convertView.findViewById(R.id.user_list_loginBtn);
		reloginBtn=(Button) convertView.findViewById(R.id.reloginBtn);
		addView(convertView);
	}

}
