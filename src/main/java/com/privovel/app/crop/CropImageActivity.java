/*
 * Crops an image supplied by the caller and returns it as a JPEG. onCreate decodes the bitmap from
 * the intent's data Uri and adds a CropView, which fits the bitmap inside itself, draws a
 * draggable box of the requested aspect ratio and converts the box back to bitmap pixels. save
 * scales that region to the output size, writes it to the output Uri and returns RESULT_OK. Any
 * exception while decoding or saving goes to fail, which returns RESULT_ERROR.
 */
package com.privovel.app.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 裁剪图片：data 为原图，按 aspectX:aspectY 的裁剪框（可拖动）裁出，缩放到 outputX×outputY，
 * 以 JPEG 写入 extra output 指定的 Uri 后返回 RESULT_OK；失败返回 1216 和 extra error，取消返回 RESULT_CANCELED
 */
public class CropImageActivity extends BasicFinalActivity {
	public static final int RESULT_ERROR = 1216;

	@ViewInject(id = R.id.crop_container)
	FrameLayout crop_container;

	/**
	 * The click attribute names the handler method, so renaming save or cancel means changing
	 * these strings too.
	 */
	@ViewInject(id = R.id.crop_save, click = "save")
	Button crop_save;

	@ViewInject(id = R.id.crop_cancel, click = "cancel")
	Button crop_cancel;

	private Bitmap bitmap;
	private CropView cropView;
	/**
	 * A value of 0 or less makes save use the crop region's own pixel size on that axis.
	 */
	private int outputX, outputY;
	private Uri output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		Intent intent = getIntent();
		outputX = intent.getIntExtra("outputX", 0);
		outputY = intent.getIntExtra("outputY", 0);
		int aspectX = intent.getIntExtra("aspectX", 1);
		int aspectY = intent.getIntExtra("aspectY", 1);
		output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			InputStream in = getContentResolver().openInputStream(intent.getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null instead of throwing for data it cannot decode, and this
			// check sends that case down the failure path.
			if (bitmap == null) {
				throw new IllegalArgumentException("无法读取图片");
			}
		} catch (Exception e) {
			fail(e);
			// fail has already finished the activity, and returning here avoids building a
			// CropView around a null bitmap.
			return;
		}
		// Non-positive aspect parts become 1, so CropView never divides by zero.
		cropView = new CropView(this, bitmap, aspectX <= 0 ? 1 : aspectX, aspectY <= 0 ? 1 : aspectY);
		crop_container.addView(cropView);
	}

	public void save(View v) {
		try {
			Rect src = cropView.getCropRect();
			// Example: a 400x300 crop with outputX=200 and outputY=0 gives a 200x300 output, so
			// each axis scales on its own.
			int w = outputX > 0 ? outputX : src.width();
			int h = outputY > 0 ? outputY : src.height();
			Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			new Canvas(out).drawBitmap(bitmap, src, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
			OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
					: getContentResolver().openOutputStream(output);
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.close();
			Intent data = new Intent();
			data.setData(output);
			setResult(RESULT_OK, data);
			finish();
		} catch (Exception e) {
			fail(e);
		}
	}

	public void cancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void fail(Exception e) {
		Intent data = new Intent();
		// As an Exception, CropError is also Serializable, and the cast selects the Parcelable
		// overload of putExtra.
		data.putExtra("error", (Parcelable) new CropError(e));
		setResult(RESULT_ERROR, data);
		finish();
	}

	/** 随结果返回的裁剪错误 */
	public static class CropError extends Exception implements Parcelable {
		private static final long serialVersionUID = 1L;

		public CropError(Throwable cause) {
			super(cause);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the cause's text is written, or "null" when there is no cause, so the receiver
			// gets no stack trace and no original exception type.
			dest.writeString(String.valueOf(getCause()));
		}

		public static final Parcelable.Creator<CropError> CREATOR = new Parcelable.Creator<CropError>() {
			public CropError createFromParcel(Parcel in) {
				return new CropError(new Exception(in.readString()));
			}

			public CropError[] newArray(int size) {
				return new CropError[size];
			}
		};
	}

	/** 显示图片和可拖动的裁剪框 */
	private static class CropView extends View {
		private final Bitmap bitmap;
		private final float aspect;
		private final RectF imageRect = new RectF();
		private final RectF cropRect = new RectF();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float lastX, lastY;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			this.aspect = (float) aspectX / aspectY;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Fits the bitmap with its ratio kept and centres it. A 2000x1000 bitmap in a
			// 1000x1000 view gives scale 0.5 and imageRect (0,250,1000,750).
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
			imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// Tries the full image width first and falls back to the full height if the box would
			// be too tall. With aspect 1 in the example above, ch=1000 exceeds 500, so the box
			// becomes 500x500.
			float cw = iw, ch = iw / aspect;
			if (ch > ih) {
				ch = ih;
				cw = ih * aspect;
			}
			cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2,
					imageRect.centerY() + ch / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.WHITE);
			canvas.drawRect(cropRect, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				// Claiming DOWN is what lets the following MOVE events arrive.
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - lastX, dy = event.getY() - lastY;
				// Clamps the step so the box stays inside the image. With imageRect.left at 0 and
				// cropRect.left at 10, dx can go no lower than -10.
				dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
				dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
				cropRect.offset(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}

		/** 裁剪框在原图上的范围 */
		Rect getCropRect() {
			// Before the first layout there is no box yet, so the whole bitmap is used.
			if (imageRect.width() == 0) {
				return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
			// One factor serves both axes because the fit kept the ratio. In the example it is
			// 2000/1000=2, so a box left edge at 250 maps to pixel 500.
			float scale = bitmap.getWidth() / imageRect.width();
			Rect r = new Rect(Math.round((cropRect.left - imageRect.left) * scale),
					Math.round((cropRect.top - imageRect.top) * scale), Math.round((cropRect.right - imageRect.left) * scale),
					Math.round((cropRect.bottom - imageRect.top) * scale));
			// Rounding can push an edge past the bitmap, and this trims it back.
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return r;
		}
	}
}
