/*
 * Shows a QR code for the string passed in the "QRcode" extra, drawn at three fifths of the screen
 * width, or an error image if that is missing or cannot be encoded. The top bar is built from a
 * JSON description whose "openFun" items name the public methods Return, SaveToPhone and
 * ScanQRcode. SaveToPhone snapshots the layout on the UI thread and writes the file on a worker
 * thread. The worker then messages the handler, which on the main thread adds the file to the
 * gallery and shows its path. isError blocks saving when no code was drawn.
 */
package com.privovel.app.activity.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.model.CustomMenuJson;
import com.privovel.app.model.CustomMenuJson.ListItem;
import com.privovel.app.model.CustomMenuJson.MenuButtonParam;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.Utils;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.app.zxing.EncodeHelp;
import com.google.zxing.WriterException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户端二维码
 */
public class ContactQRcode extends BasicFinalActivity {

	/**
	 * user_id names the saved image file; QRcodeUrl is the text encoded into the code.
	 */
	String user_id,QRcodeUrl;
	ImageView imgQr;
	boolean isError = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_qrcode);
		new Dashboard_close(this);
		setTitle();
		user_id = getIntent().getStringExtra("user_id");
		QRcodeUrl = getIntent().getStringExtra("QRcode");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		EncodeHelp ecHelp = EncodeHelp.getInstance();
		imgQr = (ImageView) findViewById(R.id.imgQr);
		ViewGroup.LayoutParams lp = imgQr.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives a 648-pixel square, and the same size is
		// passed to the encoder so the bitmap fits the view.
		lp.width = screenWidth*3/5;
		lp.height = screenWidth*3/5;
		imgQr.setLayoutParams(lp);
		
		// A missing extra shows the error drawable and marks the screen as having nothing to save.
		if(QRcodeUrl == null){
			isError = true;
			imgQr.setImageDrawable(getResources().getDrawable(R.drawable.qr_error));
		}else{
			Bitmap bp;
			try {
				bp = ecHelp.Create2DCode(QRcodeUrl,screenWidth*3/5);
				imgQr.setImageBitmap(bp);
			} catch (WriterException e) {
				isError = true;
				imgQr.setImageDrawable(getResources().getDrawable(R.drawable.qr_error));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Named as the param of the top bar's left back button.
	 */
	public void Return() {
		
		finish();
	}
	
	public void SaveToPhone() {
		if(!isError){
			View view = findViewById(R.id.layView);
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			// The bitmap is taken before destroyDrawingCache, so the worker thread does not write
			// the cache that is being released.
			final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.destroyDrawingCache();
			new Thread(new Runnable() {

		        @Override
		        public void run() {
		        	FileHelpUtil.saveBitmap(bitmap, user_id+"_qrcode",FilePathUtils.getDownloadFilePath("QRcode"));

					// File I/O stays on the worker thread; the gallery update and toast happen
					// through the main-thread handler.
					handler.sendEmptyMessage(0);
		        }
		    }).start();
		}
		
	}
	
	public void ScanQRcode() {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// The same 1001 request code is checked in onActivityResult.
		startActivityForResult(openCameraIntent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			// Shows the scanned text from the scanner's "result" extra.
			DialogView.toastShow(getApplicationContext(), data.getExtras().getString("result"));
		}
	}
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	// The path is rebuilt from the same directory and file name given to saveBitmap,
            	// with a .JPEG suffix added.
            	String path = FilePathUtils.getDownloadFilePath("QRcode")+File.separator+user_id+"_qrcode.JPEG";
            	Utils.updateGallery(getApplicationContext(), path,null);
            	DialogView.toastShow(getApplicationContext(), "图片保存在:"+path);
            	break;

            }
        }
    };
	
	
	/**
	 * The left button is written as a literal JSON string, and the right "更多" list button is
	 * serialized by fastjson. Both are wrapped in a CUSTOMTOPBAR string; each list item's param
	 * names the method that is run for that menu entry.
	 */
	private void setTitle() {
		MenuButtonParam menuButton = new MenuButtonParam();
		List<ListItem> list = new ArrayList<CustomMenuJson.ListItem>();
		ListItem item1 = new  ListItem();
		item1.setId(0);
		item1.setAction("openFun");
		item1.setTitle("保存到手机");
		item1.setParam("SaveToPhone");
		ListItem item2 = new  ListItem();
		item2.setId(1);
		item2.setAction("openFun");
		item2.setTitle("扫描二维码");
		item2.setParam("ScanQRcode");
		list.add(item1);
		list.add(item2);
		menuButton.setId("2");
		menuButton.setAlgin("right");
		menuButton.setType("list");
		menuButton.setTitle("更多");
		menuButton.setItemData(list);
		menuButton.setEnable(true);
		String json = "CUSTOMTOPBAR{buttons:[" +
				"{id:\"1\",img:\"glyphicons_224_chevron_left\",title:\"二维码名片\",action:\"openFun\",param:\"Return\",type:\"normal\",algin:\"left\",enable:true},"
				+JSON.toJSONString(menuButton)+
				"]}";
		CustomMenuUtil.initCustomMenuBar(this, null, json);
	}


}
