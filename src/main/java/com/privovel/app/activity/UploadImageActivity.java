/*
 * Lets the user take or pick one image, optionally crop it, shrink it into a cached copy, preview
 * it, then post it to the server on a worker thread and return the server's reply to the caller.
 * onCreate reads the launching extras into parmas and starts either the camera or the picker.
 * onActivityResult routes each request code (341 picker, 1735 media store, 1737 camera, 1897 crop)
 * to startPhotoCrop when both crop sizes are nonzero, or else to onCatchImage.
 * currentUploadImageUri is shared state that each step rewrites to point at that step's file.
 * Upload progress and the final reply arrive through postHandler, which on success stores the
 * extras and the reply in LocalStorageDBHelp and finishes with RESULT_OK.
 */
package com.privovel.app.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.SubBasicActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.crop.CropImageActivity;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.upload.mulimage.Bimp;
import com.privovel.app.upload.mulimage.ImageItem;
import com.privovel.app.upload.mulimage.SelectPicActivity;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BitmapUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.ImagesCacheUtil;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.UriUtil;
import com.privovel.app.util.UuidUtil;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

public class UploadImageActivity extends SubBasicActivity
{
    /**
     * Key under which postHandler stores the JSON of parmas plus the server reply in
     * LocalStorageDBHelp when an upload succeeds.
     */
    public static final String UPLOAD_IMAGES_ACTIVITY_RESULT = "UploadImagesActivity_RESULT";
    /**
     * The two values of defaultAction; reChooseBtn reopens whichever source was used at start.
     */
    private static final String CHOOSE_IMAGE_FROM_CAMERA = "chooseImageFromCamera";
    private static final String OPEN_CHOOSE_IMG_ACTIVITY = "openChooseImgActivity";
    /**
     * Extras of the launching intent; read for title, width, height, maxsize, xid, crop sizes and
     * camaraOnly, then extended with "result" and handed back to the caller on success.
     */
    public Bundle parmas;
    /**
     * Points first at the raw camera or picked file, then at the crop output, then at the cached
     * copy made by ImagesCacheUtil; onClick uploads and deletes whatever it points at last.
     */
    Uri currentUploadImageUri;
    /**
     * Destination file of the crop step, set in startPhotoCrop and adopted as
     * currentUploadImageUri when the crop returns RESULT_OK.
     */
    Uri outPutUri;
    /**
     * Crop size from the extras, default 0; cropping runs only when both this and crop_height are
     * nonzero (see isCrop).
     */
    int crop_width;
    int crop_height;
    float _width;
    float _height;
    String defaultAction;
    @ViewInject(id = R.id.uploadImageView)
    ImageView uploadImageView;

    @ViewInject(id = R.id.uploadActionBar)
    LinearLayout uploadActionBar;

    @ViewInject(id = R.id.uploadstatus)
    private TextView uploadstatus;

    @ViewInject(id = R.id.tvTips)
    TextView tvTips;

    @ViewInject(click = "onClick", id = R.id.upload_cancelButton)
    ImageButton upload_cancelButton;

    @ViewInject(click = "onClick", id = R.id.reChooseBtn)
    Button reChooseBtn;

    @ViewInject(click = "onClick", id = R.id.startUploadBtn)
    Button startUploadBtn;

    @ViewInject(id = R.id.uploadStatusBar)
    ProgressBar uploadStatusBar;

    /**
     * Preview bitmap decoded in onCatchImage; keeps its earlier value if decoding throws
     * FileNotFoundException.
     */
    private Bitmap uploadImageViewBm;

    /**
     * Created lazily by createEmptyServiceConnect; finish passes it to unbindService inside a try
     * that swallows any exception.
     */
    private ServiceConnection emptyServiceConnect;

    /**
     * Builds PrivovelApp/photo/crop under the external storage root and creates missing
     * directories before returning it.
     */
    public static File getCropFolder()
    {
        File mFolder = null;
        File file = Environment.getExternalStorageDirectory();

        mFolder = new File(file.getAbsolutePath() + "/PrivovelApp/photo/crop");
        if (!mFolder.exists())
        {
            mFolder.mkdirs();
        }
        return mFolder;
    }

    /**
     * The output Uri is stored before launching because the camera writes there and the 1737
     * branch of onActivityResult reads the photo from this field, not from the returned intent.
     */
    private void chooseImageFromCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置系统相机拍摄照片完成后图片文件的存放地址
        currentUploadImageUri = FilePathUtils.getOutputMediaFileUri(1738);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUploadImageUri);
        startActivityForResult(intent, 1737);
    }

    /**
     * The chosen image comes back under request code 1735 as a content Uri in the result data.
     */
    private void chooseImageFromMediaStore()
    {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, "请选择上传的图片"), 1735);
    }

    /**
     * Returns the same instance on every call, so finish can unbind it through the field.
     */
    public ServiceConnection createEmptyServiceConnect()
    {
        if (emptyServiceConnect == null)
        {
            emptyServiceConnect = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                }
            };
        }
        return emptyServiceConnect;
    }

    /** Create a File in the crop folder for saving a cropped image; null if external storage is not mounted */
    private File createImageFile(String filename)
    {
        File mediaStorageDir = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            return null;
        }
        mediaStorageDir = getCropFolder();

        // Create a media file name
        File mediaFile;
        // Without a name the file is named after the current time in milliseconds; startPhotoCrop
        // always passes "crop_" plus a UUID, giving crop_<uuid>.jpg.
        if (filename == null)
        {
            mediaFile = new File(mediaStorageDir + "/" + System.currentTimeMillis() + ".jpg");
        } else
        {
            mediaFile = new File(mediaStorageDir + "/" + filename + ".jpg");
        }
        return mediaFile;
    }

    @Override
    public void finish()
    {
        // Clears the Bimp selection on every exit path; cancel, back, onClickback and upload
        // success all end here, and onCreate clears it again on entry.
        Bimp.clear();
        try
        {
            unbindService(emptyServiceConnect);
        } catch (Exception e2)
        {
        }
        super.finish();
    }

    private boolean isCrop()
    {
        // Both sizes are needed: crop_width 300 with crop_height 0 gives false, so the image skips
        // cropping.
        return crop_width != 0 && crop_height != 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes not listed are ignored and leave the screen unchanged.
        switch (requestCode)
        {
        case 341:
            // The picker is opened with limitMin and limitMax of 1, so exactly one selected item
            // is expected; any other count, such as zero after backing out, closes this screen.
            if (Bimp.getListSelect().size() == 1)
            {
                ImageItem imageItem = Bimp.getListSelect().get(0);
                String imagePath = imageItem.getImagePath();
                currentUploadImageUri = Uri.fromFile(new File(imagePath));
                if (isCrop())
                {
                    startPhotoCrop(currentUploadImageUri);
                } else
                {
                    onCatchImage();
                }
            } else
            {
                this.finish();
            }
            break;
        case 1735:
            // When data is null nothing happens and the screen stays as it is.
            if (data != null)
            {
                // The content Uri is turned into a file path because the later steps work on file
                // paths.
                currentUploadImageUri = Uri.fromFile(new File(UriUtil.getFilePathFromUri(this, data.getData())));
                if (isCrop())
                {
                    startPhotoCrop(currentUploadImageUri);
                } else
                {
                    onCatchImage();
                }
            }
            break;
        case 1737:
            // On success the photo is already in the file chosen before launching, whose path is
            // shown in the toast.
            if (resultCode == RESULT_OK)
            {
                try
                {
                    DialogView.toastShow(this, "图片保存到:\n" + currentUploadImageUri.getPath());
                    if (isCrop())
                    {
                        startPhotoCrop(currentUploadImageUri);
                    } else
                    {
                        onCatchImage();
                    }
                } catch (Exception e)
                {
                    DialogView.toastShow(this, "拍照保存失败.请重试");
                    this.finish();
                }

            } else if (resultCode == RESULT_CANCELED)
            {
                this.finish();
            } else
            {
                // Image capture failed, advise user
                DialogView.toastShow(this, "拍照获取失败,请重试");
                this.finish();
            }
            break;
        case 1897:
            if (resultCode == RESULT_OK)
            {
                // 裁剪成功
                currentUploadImageUri = outPutUri;
                onCatchImage();
            } else if (resultCode == CropImageActivity.RESULT_ERROR)
            {
                try
                {
                    // The error extra is cast to Throwable; if it is missing or the cast fails the
                    // generic toast is shown instead, and finally closes the screen in both cases.
                    Parcelable p = data.getParcelableExtra("error");
                    Throwable t = (Throwable) p;
                    DialogView.toastShow(this, "裁剪图片失败.请重试,失败原因：" + t.getCause());
                } catch (Exception e)
                {
                    DialogView.toastShow(this, "裁剪图片失败.请重试.");
                } finally
                {
                    this.finish();
                }
            } else if (resultCode == RESULT_CANCELED)
            {
                // 直接返回
                DialogView.toastShow(this, "取消裁剪");
                this.finish();
            } else
            {
                DialogView.toastShow(this, "裁剪图片失败.请重试");
                this.finish();
            }
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * Shows the preview and action bar, then has ImagesCacheUtil write a resized copy; width,
     * height and maxsize default to "500" when absent, so maxsize "800" alone gives 800 with
     * 500x500. The Uri then switches to that copy, so upload and cancel act on it, not on the
     * original. A non-numeric value or a cache failure shows a toast and returns with the action
     * bar still visible.
     */
    private void onCatchImage()
    {
        uploadActionBar.setVisibility(View.VISIBLE);
        uploadImageView.setVisibility(View.VISIBLE);
        String path = null;
        try
        {
            String width = parmas.getString("width");
            if (width == null)
            {
                width = "500";
            }
            String height = parmas.getString("height");
            if (height == null)
            {
                height = "500";
            }
            String maxsize = parmas.getString("maxsize");
            if (maxsize == null)
            {
                maxsize = "500";
            }
            path = ImagesCacheUtil.cache(
                    Long.parseLong(maxsize),
                    Integer.parseInt(width),
                    Integer.parseInt(height),
                    currentUploadImageUri,
                    0);
            currentUploadImageUri = Uri.fromFile(new File(path));
        } catch (NumberFormatException e)
        {
            DialogView.toastShow(this, "图片参数转换失败");
            return;
        } catch (Exception e)
        {
            DialogView.toastShow(this, "图片缓存失败");
            LogerUtil.post(e, "图片缓存失败");
            return;
        }
        try
        {
            // Decodes a small preview with the 100 by 100 arguments; on FileNotFoundException the
            // earlier bitmap, null the first time, is set again.
            uploadImageViewBm = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), 100, 100);
        } catch (FileNotFoundException e)
        {
            DialogView.toastShow(this, "找不到要上传的图片:" + path + ",建议修改该图片文件夹名后重试");
            LogerUtil.post(e, "找不到要上传的图片:" + path);
        }
        uploadImageView.setImageBitmap(uploadImageViewBm);
    }

    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
        // Deletes the cached copy, ignoring any failure such as a null Uri when no image was
        // caught yet, and returns result code 1736 to the caller.
        case R.id.upload_cancelButton:
            try
            {
                FilePostUtil.deleteCacheImage(currentUploadImageUri.getPath());
            } catch (Exception e)
            {
            }
            intent = new Intent();
            setResult(1736, intent);
            finish();
            break;
        case R.id.reChooseBtn:
            // The preview is hidden until the new camera or picker result arrives in
            // onActivityResult.
            if (defaultAction.equals(CHOOSE_IMAGE_FROM_CAMERA))
            {
                chooseImageFromCamera();
            } else
            {
                openChooseImgActivity();
            }
            uploadActionBar.setVisibility(View.GONE);
            uploadImageView.setVisibility(View.GONE);
            break;
        // With xid the request is an update, otherwise an add; xid "42" gives the params
        // ["xid=42", "action=update"], which SignKeyHelp signs with the user's key and appends to
        // server_gf + "document?". The URL and file path are fixed as finals before the thread
        // starts, and doPost runs off the main thread and reports back only through postHandler.
        case R.id.startUploadBtn:
            uploadActionBar.setVisibility(View.GONE);
            ArrayList<String> par = new ArrayList<String>();
            String xid = parmas.getString("xid");
            if (xid != null)
            {
                par.add("xid=" + xid);
                par.add("action=update");
            } else
            {
                par.add("action=add");
            }
            StringBuffer appendStr = new StringBuffer(Constant.server_gf).append("document?")
                    .append(SignKeyHelp.createSign(par, AccountUtil.getUser().getSignKeyGF()));
            final String url = appendStr.toString();
            final String file = currentUploadImageUri.getPath();
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    FilePostUtil.doPost(postHandler, url, file);
                }
            }).start();
            break;
        default:
            break;
        }
    }

    public void onClickback(View v)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Clears any selection left over in Bimp before the picker can be opened.
        Bimp.clear();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_img_upload);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent data = getIntent();
        parmas = data.getExtras();
        String title = parmas.getString("title");
        TextView titlebox = (TextView)findViewById(R.id.uploadImagesUI_title);
        titlebox.setText(title);
        tvTips.setText("最大上传大小为:" + parmas.getString("maxsize") + "KB");
        // A guest gets only the warning text; no camera or picker is started.
        if (AccountUtil.isGuest())
        {
            uploadstatus.setVisibility(View.VISIBLE);
            uploadstatus.setText("您的用户信息异常,请尝试重新登录.");
        } else
        {
            crop_width = parmas.getInt("crop_width", 0);
            crop_height = parmas.getInt("crop_height", 0);
            // camaraOnly selects the camera, otherwise the picker; defaultAction records which one
            // so reChooseBtn reopens the same source.
            boolean camaraOnly = parmas.getBoolean("camaraOnly", false);
            if (camaraOnly)
            {
                defaultAction = CHOOSE_IMAGE_FROM_CAMERA;
                this.chooseImageFromCamera();
            } else
            {
                defaultAction = OPEN_CHOOSE_IMG_ACTIVITY;
                this.openChooseImgActivity();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for every key without calling the superclass handler.
        return false;
    }

    /**
     * Runs UI updates on the main thread for the upload running on a worker thread. UPDATE_START
     * shows the progress bar, UPDATE_PROGRESS sets progress and UPDATE_ERROR shows a message.
     * UPDATE_SUCCESS finishes with the server response.
     */
    PostHandler postHandler = new PostHandler(this)
    {
        // Zero until setPostDataSize runs; progress reports before then are dropped, which also
        // avoids dividing by zero.
        long total_size = 0;

        @Override
        public void postStatusReport(long _size)
        {
            if (total_size != 0)
            {
                Message msg = Message.obtain();
                // Percent of bytes sent: 250 of 1000 gives Math.round(25.0f) = 25, an int boxed as
                // the Integer that handleMessage casts back.
                msg.obj = Math.round((float)_size / (float)total_size * 100);
                msg.what = FilePostUtil.UPDATE_PROGRESS;
                postHandler.sendMessage(msg);
            }
        }

        @Override
        public void setPostDataSize(long size)
        {
            // The total is stored before UPDATE_START is queued so later progress reports can
            // compute a percentage.
            total_size = size;
            sendEmptyMessage(FilePostUtil.UPDATE_START);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Casts the activity held by PostHandler back to this class to reach its views.
            UploadImageActivity ui = (UploadImageActivity)_activity.get();
            switch (msg.what)
            {
            case FilePostUtil.UPDATE_ERROR:
                showMsg((String)msg.obj, ui);
                break;
            case FilePostUtil.UPDATE_PROGRESS:
                ui.uploadStatusBar.setProgress((Integer)msg.obj);
                break;
            case FilePostUtil.UPDATE_START:
                ui.uploadStatusBar.setVisibility(View.VISIBLE);
                ui.uploadStatusBar.setMax(100);
                break;
            case FilePostUtil.UPDATE_SUCCESS:
                Intent intent = new Intent();
                // Deletes the cached copy, adds the reply as "result", copies every parmas entry
                // into a JSON object (entries that fail to go in are skipped), stores it under
                // UPLOAD_IMAGES_ACTIVITY_RESULT, then returns the extras with RESULT_OK.
                FilePostUtil.deleteCacheImage(currentUploadImageUri.getPath());
                parmas.putString("result", (String)msg.obj);
                intent.putExtras(parmas);
                JSONObject json = new JSONObject();
                Set<String> keys = parmas.keySet();
                for (String key : keys)
                {
                    try
                    {
                        json.put(key, parmas.get(key));
                    } catch (Exception e)
                    {
                    }
                }
                LocalStorageDBHelp.getInstance().setGItem(UPLOAD_IMAGES_ACTIVITY_RESULT, json.toJSONString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }

        protected void showMsg(String str, UploadImageActivity activity)
        {
            // No dialog is shown once the activity is finishing; the dialog is not cancelable, so
            // only OK dismisses it.
            if (!activity.isFinishing())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setMessage(str);
                alertDialog.show();
            }
        }

    };

    void openChooseImgActivity()
    {
        Intent i = new Intent(UploadImageActivity.this, SelectPicActivity.class);
        // This local Bundle shadows the parmas field, so the field keeps the launching extras.
        Bundle parmas = new Bundle();
        parmas.putBoolean("clearCahceChoose", true);
        parmas.putString("title", "请选择要上传的图片");
        // Minimum and maximum of 1 match the single-item check in the 341 branch of
        // onActivityResult.
        parmas.putInt("limitMin", 1);
        parmas.putInt("limitMax", 1);
        parmas.putString("fromActivity", UploadImageActivity.class.toString());
        i.putExtras(parmas);
        startActivityForResult(i, 341);

    }

    public void startPhotoCrop(Uri inPutUri)
    {
        // Gets a new crop_<uuid>.jpg file in the crop folder, which the 1897 branch adopts on
        // success.
        outPutUri = Uri.fromFile(createImageFile("crop_" + UuidUtil.getUUID()));
        Intent i = new Intent();
        i.setData(inPutUri);
        i.setComponent(new ComponentName(getApplicationContext(), CropImageActivity.class));
        // The same sizes set output and aspect: 300 by 200 gives a 3:2 crop region saved at
        // 300x200.
        i.putExtra("outputX", crop_width);
        i.putExtra("outputY", crop_height);
        i.putExtra("aspectX", crop_width);
        i.putExtra("aspectY", crop_height);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        startActivityForResult(i, 1897);
    }
}
