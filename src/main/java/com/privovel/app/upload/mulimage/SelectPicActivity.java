/*
 * Lets the user pick photos from the device's image buckets, from the system picker, or from a new
 * camera shot, collecting them through Bimp calls and then handing off. onCreate checks the
 * caller's extras, builds the top bar, registers a receiver and starts a background thread that
 * loads the buckets. The handler receives that result on the main thread and also dispatches the
 * take-photo, toggle-pick, over-limit and preview codes; it is passed to ImageSelectAdapter too.
 * Picks from the system picker or the camera arrive in onActivityResult and, like single-pick
 * mode, the confirm button and the broadcast, end in send(). The folder list slides in and out
 * inside laySelect, and the back key closes it first when it is shown.
 */
package com.privovel.app.upload.mulimage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privovel.app.R;
import com.privovel.app.SubBasicActivity;
import com.privovel.app.activity.UploadImageActivity;
import com.privovel.app.adapter.ImageSelectAdapter;
import com.privovel.app.adapter.PhotoFolderSelectAdapter;
import com.privovel.app.interfaces.ICustomMenuButton;
import com.privovel.app.util.BitmapUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.ImageGalleryUtil;
import com.privovel.app.util.UriUtil;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

/**
 * 选择图片素材(选择图片和拍照)
 */
public class SelectPicActivity extends SubBasicActivity implements OnClickListener {
    // 图库展示
    public static final int createAdapter = 0;
    // 超出边界
    public static final int outOfBount = 1;
    // 拍照
    public static final int TakePhoto = 112;
    // 选中状态改变
    public static final int ChangeCheckState = 122;
    // 照片预览
    public static final int ShowPhotoDetail = 234;
    /**
     * 请求打开系统相册的请求码
     */
    private static final int REQUEST_SELECT_PICTURE = 224;
    // 拍照的请求码
    private static final int REQUEST_TAKE_PICTURE = 324;

    // 相册
    GridView gridView;
    ImageSelectAdapter adapter;
    PhotoFolderSelectAdapter folderAdapter;
    /**
     * Written by the loader thread in initData and read on the main thread only after the
     * createAdapter message arrives.
     */
    List<ImageBucket> listBucket;
    AlbumHelper helper;
    /**
     * Compared in send() with UploadImageActivity.class.toString(), which has the form "class "
     * plus the full class name.
     */
    String fromActivity;
    //底部弹出
    LinearLayout laySelect;
    ListView listView;
    private Button btnSelect;
    ViewStub viewstub;
    ICustomMenuButton btnConfirm;
    /**
     * The launching intent's extras, forwarded unchanged to UploadMulImageActivity by send().
     */
    public Bundle parmas;

    /**
     * Both callbacks do nothing; finish() passes this object to unbindService and catches any
     * exception that call throws, such as when no binding exists.
     */
    ServiceConnection emptyServiceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Defaults that onCreate replaces with the limitMax and limitMin extras when they are present.
     */
    private int limitMax = 9;
    private int limitMin = 0;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with this action has the same effect as tapping the confirm button.
            if ((intent.getAction().contentEquals("com.privovel.apptestshow_send_dialog"))) {
                send();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        parmas = intent.getExtras();
        // The key must be present even when its value is false; without it the activity shows a
        // toast and finishes before any view or receiver is set up.
        if (!parmas.containsKey("clearCahceChoose")) {
            DialogView.toastShow(this, "SelectPicActivity clearCahceChoose 值没有传递", true);
            finish();
        } else {
            boolean  clearCahceChoose = intent.getBooleanExtra("clearCahceChoose", false);
            // When this is false, earlier picks stay in Bimp and already count toward Bimp.size()
            // and the limit.
            if(clearCahceChoose)
                Bimp.clear();
            //先清空Crop文件夹
            FilePathUtils.deleteDirectory(UploadImageActivity.getCropFolder());
            // Must come before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_image_bucket);

            String barTitle = "选择图片";
            barTitle = parmas.getString("title");
            // Falls back to the default title when the title extra is missing.
            barTitle = (barTitle != null) ? barTitle : "选择图片";

            // Defines a left button whose action calls finish and a right button with id
            // btnConfirm whose action calls send; initView looks up that id.
            StringBuffer  jsonParam = new StringBuffer("CUSTOMTOPBAR{buttons:[")
                    .append("{id:'1',img:'glyphicons_224_chevron_left',title:'").append(barTitle).append("',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}")
                    .append(",{id:'btnConfirm',img:'glyphicons_152_check',title:'完成',action:'openFun',param:'send',type:'normal',algin:'right',enable:true}")
                    .append("]}");
            // Runs before initView so that the btnConfirm button already exists when it is looked
            // up.
            CustomMenuUtil.initCustomMenuBar(this, null, jsonParam.toString());
            //注册发送广播的接收器
            registerBoradcastReceiver();

            helper = AlbumHelper.getHelper();
            helper.init(getApplicationContext());
            //判断是谁请求该Activity
            try {
                // getString returns null for a missing key, and the catch also leaves null, which
                // send() treats as the hand-off case.
                this.fromActivity = parmas.getString("fromActivity");
            } catch (Exception e) {
                this.fromActivity = null;
            }
            limitMax = parmas.getInt("limitMax", 9);
            limitMin = parmas.getInt("limitMin", 0);
            // initView must run first because the createAdapter message sets the adapter on
            // gridView.
            initView();
            initData();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 加载图库相册
        DialogView.loadingShow(SelectPicActivity.this);
        // Loading the buckets off the main thread keeps the UI responsive; the result reaches the
        // UI only through the handler message.
        new Thread() {
            public void run() {
                listBucket = helper
                        .getImagesBucketList(true);

                handler.sendEmptyMessage(createAdapter);

            }
        }.start();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //底部弹出
        laySelect = (LinearLayout) findViewById(R.id.laySelect);
        listView = (ListView) findViewById(R.id.listView);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        // gridView 设置
        gridView = (GridView) findViewById(R.id.gridview);
        btnConfirm = CustomMenuUtil.getButton(this, null, "btnConfirm");

        // For example, with 2 picks and limitMax 9 this shows "确定(2/9)"; it stays disabled until
        // at least one item is picked.
        btnConfirm.setText("确定(" + Bimp.size() + "/" + limitMax + ")");
        btnConfirm.setEnabled((Bimp.size() > 0));
        btnSelect.setOnClickListener(this);
        Button btnOpenPic = (Button) findViewById(R.id.btnOpenPic);
        btnOpenPic.setOnClickListener(this);

    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread, and runs every case there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case createAdapter:
                    // Clears the FinalBitmap cache before the new adapter starts drawing
                    // thumbnails.
                    FinalBitmap fb = FinalBitmap.create(getApplicationContext());
                    fb.clearCache();
                    adapter = new ImageSelectAdapter(SelectPicActivity.this, listBucket, handler);
                    gridView.setAdapter(adapter);
                    //listBucket若为空,则启动android系统自带的相册应用程序去浏览图片和选择图片
                    if (listBucket.isEmpty()) {
                        helper.setHasBuildImagesBucketList(false);
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Intent.createChooser(intent, "请选择上传的图片"), REQUEST_SELECT_PICTURE);
                    }
                    DialogView.loadingHide();
                    break;
                case TakePhoto:
                    //调用相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                    // The shot's file is named only if the DCIM/Camera folder already exists;
                    // otherwise the camera is not started.
                    boolean isFileExist = FileHelpUtil.isFolderExists(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                    if (isFileExist) {
                        File file = new File(Environment.getExternalStorageDirectory()
                                + "/DCIM/Camera/", String.valueOf(System.currentTimeMillis())
                                + ".jpg");
                        // Kept in a field because onActivityResult needs this path to find the
                        // photo written through EXTRA_OUTPUT.
                        path = file.getPath();
                        Uri imageUri = Uri.fromFile(file);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                    } else {
                        DialogView.toastShow(getApplicationContext(), "文件创建失败");
                    }

                    break;
                case ChangeCheckState:
                    int index = msg.arg1;
                    // arg1 indexes into the adapter's current list, not into listBucket.
                    ImageItem clickItem = adapter.getList().get(index);
                    //处理单选的情况
                    if (limitMax == 1 && limitMin == 1) {
                        Bimp.addOne(clickItem);
                        send();
                        break;
                    }

                    // Example with limitMax 3: at two picks, tapping toggles normally; at three,
                    // tapping a picked item removes it (back to 2), while tapping an unpicked one
                    // only posts outOfBount.
                    if (Bimp.size() < limitMax) {
                        clickItem.isSelected = !clickItem.isSelected;
                        if (clickItem.isSelected) {
                            Bimp.add(clickItem);
                        } else if (!clickItem.isSelected) {
                            Bimp.remove(clickItem);
                        }
                    } else if (Bimp.size() >= limitMax) {
                        //删除已经checked的Item
                        if (clickItem.isSelected) {
                            clickItem.isSelected = !clickItem.isSelected;
                            Bimp.remove(clickItem);
                        }
                        //提示超出边界
                        else {
                            // Posted to the same handler, so the toast is shown after this message
                            // finishes.
                            Message message = Message.obtain(handler, outOfBount);
                            message.sendToTarget();
                        }
                    }
                    //设置可否点击
                    btnConfirm.setText("确定(" + Bimp.size() + "/" + limitMax + ")");
                    // Enabled only when the count lies within [limitMin, limitMax]; for example,
                    // with limitMin 2 and one pick, it is disabled.
                    if (Bimp.size() >= limitMin && Bimp.size() <= limitMax) {
                        btnConfirm.setEnabled(true);
                    } else
                        btnConfirm.setEnabled(false);

                    // Refreshes the grid so the item's isSelected change is drawn.
                    adapter.notifyDataSetChanged();
                    break;
                case outOfBount:
                    DialogView.toastShow(getApplicationContext(), "最多选择" + limitMax + "张图片");
                    break;
                case ShowPhotoDetail:
                    int position = msg.arg1;
                    // Opens the preview at the tapped position of the current list, passing
                    // limitMax along.
                    ImageGalleryUtil.imageGalleryForSelectPicture(adapter.getList(), position, limitMax, SelectPicActivity.this);
                    break;
            }
        }
    };


    ///////////////////////////////////////////////////////////
    //	开始系统相册的部分
    //////////////////////////////////////////////////////////
    //拍照输出图片的文件地址
    private String path = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each successful branch wraps the picked image in a new selected ImageItem with a random
        // id, adds it, and calls send().
        switch (requestCode) {
            case REQUEST_SELECT_PICTURE:
                //打开系统相册并进行选择的返回值
                if (resultCode == RESULT_OK) {
                    ImageItem clickItem = new ImageItem();
                    // The flag is set for picker results as well as for camera shots.
                    clickItem.isCamara = true;
                    clickItem.imageId = UUID.randomUUID().toString();
                    // Turns the returned content URI into a file path for imagePath.
                    clickItem.imagePath = UriUtil.getFilePathFromUri(this, data.getData());
                    clickItem.isSelected = true;
                    Bimp.add(clickItem);
                    send();
                } else {
                    // A cancelled picker ends the whole activity, including when the picker was
                    // opened because no buckets were found.
                    finish();
                }
                break;
            case REQUEST_TAKE_PICTURE:
                //拍照的返回值
                if (resultCode == RESULT_OK) {
                    try {
                        ImageItem clickItem = new ImageItem();
                        clickItem.isCamara = true;
                        clickItem.imageId = UUID.randomUUID().toString();
                        clickItem.imagePath = path;
                        clickItem.isSelected = true;

                        // Reloads the shot scaled against the device size values from DensityUtil
                        // and saves it over the same path, so the file that gets uploaded is the
                        // resized one.
                        Options bitmapOptions = BitmapUtil.getOptions(path);
                        Bitmap bitmap = BitmapUtil.getBitmapByPath(path, bitmapOptions,
                                (int) DensityUtil.getDeviceInfo(SelectPicActivity.this)[0],
                                (int) DensityUtil.getDeviceInfo(SelectPicActivity.this)[1]);
                        BitmapUtil.saveImageToSD(bitmap, path);
                        // The bitmap is only needed for the save, so its memory is released right
                        // away.
                        bitmap.recycle();

                        Bimp.add(clickItem);
                        send();
                    } catch (FileNotFoundException e) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }

    }

    /**
     * 页面功能触发
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelect:
                // The same button opens the folder panel or, when it is shown, closes it.
                if (laySelect.getVisibility() == View.VISIBLE) {
                    close();
                } else {
                    //打开
                    if (folderAdapter == null) {
                        folderAdapter = new PhotoFolderSelectAdapter(getApplicationContext(), listBucket);
                        listView.setAdapter(folderAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int arg2, long arg3) {
                                // Tapping the folder already checked does nothing, and the panel
                                // stays open.
                                if (folderAdapter.getCheckIndex() != arg2) {

                                    //显示加载动画
                                    DialogView.loadingShow(SelectPicActivity.this);

                                    folderAdapter.setCheckIndex(arg2);
                                    folderAdapter.notifyDataSetChanged();

                                    btnSelect.setText(listBucket.get(arg2).bucketName);
                                    // The same position indexes listBucket, the folder list and
                                    // the image adapter, so all three must keep one order.
                                    adapter.setNowIndex(arg2);
                                    adapter.init();
                                    adapter.notifyDataSetChanged();
                                    close();
                                    DialogView.loadingHide();
                                }
                            }
                        });
                    }
                    open();
                }
                break;
            case R.id.btnOpenPic:
                Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent1, "请选择上传的图片"), REQUEST_SELECT_PICTURE);
                break;
            default:
                break;
        }

    }

    /**
     * Made visible before the slide-in starts; the background is fully transparent during the
     * slide and turns half transparent at the end.
     */
    private void open() {
        laySelect.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_in);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                laySelect.setBackgroundColor(getResources().getColor(R.color.transparent_background));

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                laySelect.setBackgroundColor(getResources().getColor(R.color.transparent_background_50));
            }
        });
        laySelect.startAnimation(anim);
    }

    /**
     * The panel is hidden only in onAnimationEnd, so the slide-out remains visible while it plays.
     */
    private void close() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                laySelect.setBackgroundColor(getResources().getColor(R.color.transparent_background));

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                laySelect.setVisibility(View.GONE);
            }
        });
        laySelect.startAnimation(anim);
    }


    //注册本地的广播接收器
    private void registerBoradcastReceiver() {
        // The filter holds only the send action that the receiver checks.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.privovel.apptestshow_send_dialog");
        // 注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 情况一,如果从UploadImageActivity调用,直接Finish掉自己
     * 情况二,其他的情况则调用UploadMulImageActivity,并传递数据
     */
    public void send() {
        // If the caller identified itself as UploadImageActivity, the picks are left in Bimp and
        // the activity just closes; otherwise the upload screen is opened with the same extras.
        if (fromActivity != null && fromActivity.equals(UploadImageActivity.class.toString())) {
            finish();
        } else {
            Intent it = new Intent(this, UploadMulImageActivity.class);
            it.putExtras(parmas);
            startActivity(it);
            finish();
        }
    }

    /**
     * 结束前解绑服务
     */
    @Override
    public void finish() {
        // Every exit path, including the top bar's finish action and each early finish, passes
        // through this override.
        try {
            unbindService(emptyServiceConnect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    //按下系统返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open folder panel and consumes the key; only a second press leaves
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && laySelect.getVisibility() == View.VISIBLE) {
            close();
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        try {
            // Failures are ignored, such as when onCreate finished early and the receiver was
            // never registered.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
