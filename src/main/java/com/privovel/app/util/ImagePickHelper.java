/*
 * Picks a photo from the camera or the gallery and can crop it. A pick starts from getDialog or
 * from AddMessageImageActivity. The host activity must forward its onActivityResult calls to
 * checkChooserResult and capituredImage. When isCrop is set, capituredImage chains a crop through
 * CropImageActivity. firstUri holds the captured or picked image and croppedUri the crop output.
 * The getters return these once capituredImage returns true.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ArrayAdapter;

import com.privovel.app.activity.AddMessageImageActivity;
import com.privovel.app.crop.CropImageActivity;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;

public class ImagePickHelper {

	public static final int CROP_IMAGE = 2;

	public static final int PICK_FROM_CAMERA = 1;

	public static final int PICK_FROM_FILE = 3;
	
	private static final String ActivityNotFound_Album = "打开相册失败，可能您手机上未安装相册应用";

	private static final String ActivityNotFound_Camera = "打开相机失败，可能您手机上未安装相机应用";

	private static final String SdcardNotFound = "找不到存储卡，无法创建文件";

	private Activity activity = null;

	/**
	 * The aspect values are a ratio scaled by 10000, so the defaults 10000:10000 mean 1:1.
	 */
	private int aspectX = 10000;

	private int aspectY = 10000;

	private int cropHeight = 200;

	private File croppedFile = null;

	private int cropWidth = 200;

	private AlertDialog dialog = null;

	private Uri firstUri = null;

	private boolean isCrop = false;
	
	public static final int REQUEST_CODE_CHOOSER_ACTIVITY=124845;
	
	private File firstFile;
	
	private  Uri croppedUri;
	
	/**
	 * With isCrop set, croppedFile must be non-null: any earlier crop output is deleted here, and
	 * croppedUri stays fixed for every crop this helper runs.
	 */
	public ImagePickHelper(Activity activity, boolean isCrop,File firstFile,File croppedFile) {
		this.activity = activity;
		this.isCrop = isCrop;
		this.firstFile = firstFile;
		this.croppedFile = croppedFile;
		if (isCrop) {
			croppedFile.delete();
			croppedUri = Uri.fromFile(croppedFile);
		}
	}

	/**
	 * Keeps the ratio in fixed point with integer division. For example, width 300 and height 200
	 * give aspectX 15000 and aspectY 10000. A cropHeight of 0 throws ArithmeticException.
	 */
	private void calcAspectXY() {
		aspectX = 10000 * cropWidth / cropHeight;
		aspectY = 10000;
	}

	/**
	 * Returns true only when the final image is ready. Without cropping that is right after the
	 * camera or gallery returns. With cropping it is only when CROP_IMAGE returns. A non-OK result
	 * or an unknown request code returns false.
	 */
	public boolean capituredImage(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PICK_FROM_CAMERA:
					if (isCrop) {
						doCrop();
					} else {
						ret = true;
					}
					break;
				case CROP_IMAGE:
					ret = true;
					break;
				case PICK_FROM_FILE:
					// Gallery picks deliver their Uri in the result intent. Camera picks already
					// set firstUri in pickFromCamera before launching.
					firstUri = data.getData();
					if (isCrop) {
						doCrop();
					} else {
						ret = true;
					}
					break;
			}
		}
		return ret;
	}
	
	public void checkChooserResult(int requestCode,int resultCode,Intent data){
		if(requestCode==REQUEST_CODE_CHOOSER_ACTIVITY
				&&resultCode==Activity.RESULT_OK){
			// If the "INDEX" extra is missing, the default 3 selects the album. Any other value
			// opens the camera.
			int kind=data.getIntExtra("INDEX", 3);
			if(kind==3){
				pickFromAlbum();
			}else{
				pickFromCamera();
			}
		}
	}

	private void doCrop() {
		// The crop runs only when external storage is mounted. Otherwise nothing starts and no
		// further result arrives.
		if (newImageFileCutted() != null) {
			// Turns firstUri into a file path and back into a file Uri, so the crop screen
			// receives a file Uri even for content Uris from the gallery.
			Uri croppedImage = Uri.fromFile(new File(getImageCapturePath()));
			Intent intent = new Intent();
			intent.setData(croppedImage);
			intent.setComponent(new ComponentName(activity, CropImageActivity.class));
			intent.putExtra("outputX", cropWidth);
			intent.putExtra("outputY", cropHeight);
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("output", croppedUri);
			activity.startActivityForResult(intent, CROP_IMAGE);
		}
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
		calcAspectXY();
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
		calcAspectXY();
	}

	/**
	 * The dialog is built once and reused. Item 0 opens the camera and any other item opens the
	 * album.
	 */
	public AlertDialog getDialog() {
		if (dialog == null) {
			String[] items = { "拍照获取", "从相册选取" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("选择照片");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						pickFromCamera();
					} else {
						pickFromAlbum();
					}
				}
			});
			dialog = builder.create();
		}
		return dialog;
	}

	public String getImageCapturePath() {
		return UriUtil.getFilePathFromUri(activity,firstUri);
	}
	
	public Uri getImageCaptureUri() {
		return firstUri;
	}

	public Uri getImageCaptureUriCutted() {
		return croppedUri;
	}
	
	public String getImageCropedPath() {
		return UriUtil.getFilePathFromUri(activity,croppedUri);
	}

	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private File newImageFileCutted() {
		File file = null;
		if (isSDCARDMounted()) {
			try {
				// If the file cannot be created, a toast is shown, but croppedFile is still
				// returned and the crop still starts.
				croppedFile.createNewFile();
			} catch (Exception e) {
				DialogView.toastShow(activity,SdcardNotFound );
			}
			file = croppedFile;

		}
		return file;
	}

	public void pickFromAlbum() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(intent, PICK_FROM_FILE);
		} catch (Exception e) {
			e.printStackTrace();
			DialogView.toastShow(activity,ActivityNotFound_Album);
		}
	}

	public void pickFromCamera() {
		if (firstFile == null) {
			DialogView.toastShow(activity,SdcardNotFound);
		} else {
			// firstUri must be set before launching, so the camera writes into firstFile and
			// capituredImage can read it on return.
			firstUri=Uri.fromFile(firstFile);
			try {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", firstUri);
				intent.putExtra("return-data", false);
				activity.startActivityForResult(intent,PICK_FROM_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
				DialogView.toastShow(activity,ActivityNotFound_Camera);
			}
		}
	}

	/**
	 * Unlike the setters, this uses the raw width and height as the aspect values instead of the
	 * 10000-scaled ratio. Calling a setter afterwards recomputes the scaled form.
	 */
	public void setCropConfig(int width, int height) {
		cropWidth = width;
		cropHeight = height;
		aspectX = width;
		aspectY = height;
	}

	public void showChooserActicity() {
		Intent i=new Intent(activity, AddMessageImageActivity.class);
		// The option the user chooses comes back through checkChooserResult.
		activity.startActivityForResult(i, REQUEST_CODE_CHOOSER_ACTIVITY);
	}
	
}
