package com.privovel.app.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Pictures for the page (real pictures: native graphics): UPLOAD_IMAGES (gallery, crop, upload) and OPEN_WRITE_DRAW (handwriting uploaded). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadImageJobTest {
	private final WebModuleJobsTest pages = new WebModuleJobsTest();

	/** A picture of the given size on the storage card, for the gallery to hand over. */
	static android.net.Uri picture(String name, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.rgb(30, 144, 255));
		java.io.FileOutputStream out = new java.io.FileOutputStream(f);
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return android.net.Uri.fromFile(f);
	}

	/** On the app's own picker, which lists the phone's pictures, the user opens the phone's gallery instead. */
	private Activity gallery(Activity select) throws Exception {
		assertTrue(String.valueOf(select), select instanceof com.privovel.app.upload.mulimage.SelectPicActivity);
		return pages.host.click(R.id.btnOpenPic);
	}

	@Test
	public void uploadACroppedPictureForThePage() throws Exception {
		Activity web = pages.page();
		// Picked from the gallery, cropped to 120x80, uploaded: the page gets its address.
		pages.host.gallery.add(picture("photo.png", 400, 300));
		Activity crop = gallery(pages.js(web, "UPLOAD_IMAGES{callback:'onUp',resultCode:'avatar',title:'头像',crop_width:'120',crop_height:'80'}"));
		assertTrue(String.valueOf(crop), crop instanceof com.privovel.app.crop.CropImageActivity);
		Activity upload = pages.host.click(R.id.crop_save);
		assertTrue(upload instanceof com.privovel.app.activity.UploadImageActivity);
		pages.host.click(R.id.startUploadBtn);
		Thread.sleep(1000);
		assertTrue(pages.host.settle() == web);
		String back = WebModuleJobsTest.handedBack(web);
		assertTrue(back, back.startsWith("javascript:onUp(\"avatar\",{"));
		JSONObject result = JSONObject.parseObject(back.substring("javascript:onUp(\"avatar\",".length(), back.length() - 2));
		assertEquals("success", result.getString("result"));
		byte[] kept = HttpBackend.file(result.getString("url"));
		android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length);
		assertEquals(120, sent.getWidth());
		assertEquals(80, sent.getHeight());

		// Replacing a document the server does not have fails: the page is told nothing, the user sees why.
		pages.host.gallery.add(picture("other.png", 50, 50));
		upload = gallery(pages.js(web, "UPLOAD_IMAGES{callback:'onUp',resultCode:'avatar',title:'头像',xid:'99'}"));
		assertTrue(upload instanceof com.privovel.app.activity.UploadImageActivity);
		pages.host.click(R.id.startUploadBtn);
		Thread.sleep(1000);
		assertTrue(pages.host.settle() == web);
		assertEquals(back, WebModuleJobsTest.handedBack(web));
		assertEquals("文档不存在", AppHost.toastText());
		assertEquals(1, HttpBackend.fileCount());
	}


	@Test
	public void handwritingUploadedForThePage() throws Exception {
		Activity web = pages.page();
		Activity pad = pages.js(web, "OPEN_WRITE_DRAW{callback:'onDraw'}");
		assertTrue(pad instanceof com.privovel.app.activity.WriteDrawActivity);
		// A stroke across the pad; after a pause it becomes a written character.
		android.view.View draw = pad.findViewById(R.id.drawView);
		long t = android.os.SystemClock.uptimeMillis();
		draw.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 40, 0));
		for (int i = 1; i <= 10; i++) {
			draw.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 20 + i * 20, 40 + i * 10, 0));
		}
		draw.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 220, 140, 0));
		Thread.sleep(1500);
		pages.host.settle();
		pages.host.click(R.id.tvSave);
		Thread.sleep(1000);
		assertTrue(pages.host.settle() == web);
		String back = WebModuleJobsTest.handedBack(web);
		assertTrue(back, back.startsWith("javascript:onDraw(\"http"));
		String url = back.substring("javascript:onDraw(\"".length(), back.length() - 3);
		byte[] kept = HttpBackend.file(url);
		android.graphics.Bitmap written = android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length);
		// The stroke shows on the pad's background: the picture is not of one colour.
		int min = 255;
		int max = 0;
		for (int x = 0; x < written.getWidth(); x++) {
			for (int y = 0; y < written.getHeight(); y++) {
				min = Math.min(min, android.graphics.Color.red(written.getPixel(x, y)));
				max = Math.max(max, android.graphics.Color.red(written.getPixel(x, y)));
			}
		}
		assertTrue(min + ".." + max, max - min > 100);
	}
}
