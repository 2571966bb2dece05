/*
 * Shows one image file scaled to the screen, lets the user rotate it in 90-degree steps, and
 * returns the launching intent to the caller with either the accumulated rotation or a delete flag
 * added. The starting rotation comes in through the same EXTRA_ROTATE key that is sent back.
 */
package com.privovel.app.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.privovel.app.R;
import com.privovel.app.util.BitmapUtil;
import com.privovel.app.view.dialog.DialogView;

import java.io.FileNotFoundException;

import net.tsz.afinal.annotation.view.ViewInject;

public class ViewImageActivity extends BasicFinalActivity
{
    public static final String EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    public static final String EXTRA_ROTATE = "EXTRA_ROTATE";

    public static final String EXTRA_IF_DELETE = "EXTRA_IF_DELETE";
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    
    
    
    private static final String TAG = "ViewImageActivity";
    private Bitmap bitmap;
    private String imagePath;
    @ViewInject(id = R.id.imageView)
    ImageView imageView;
    @ViewInject(click = "RotateOnClick", id = R.id.rotateBtn)
    Button rotateBtn;
    private int rotate = 0;

    /**
     * Sets EXTRA_IF_DELETE on the launching intent and returns it, leaving the removal to the
     * caller.
     */
    public void DeleteOnClick(View v)
    {
        getIntent().putExtra(EXTRA_IF_DELETE, true);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onBackPressed()
    {
        ReturnOnClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imagePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // Starting rotation from the caller, 0 when absent; the bitmap is decoded already rotated
        // by it.
        rotate = getIntent().getIntExtra(EXTRA_ROTATE, 0);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();// 手机屏幕的宽
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();//手机屏幕的高
        try
        {
            // Decodes at most roughly screen-sized with the given rotation; on a bad path a toast
            // is shown and finish is called.
            bitmap = BitmapUtil.getBitmapByPath(imagePath, BitmapUtil.getOptions(imagePath), screenWidth, screenHeight, rotate);
            Log.d(TAG, "图片压缩后大小：" + bitmap.getWidth() + "," + bitmap.getHeight());
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            DialogView.toastShow(getApplicationContext(), "图片路径错误，请重试");
            finish();
        }

        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Recycles the bitmap to free its pixel memory once the screen is gone.
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void ReturnOnClick(View v)
    {
        // Writes the rotation back into the launching intent so the caller receives the total;
        // back press also goes through here.
        getIntent().putExtra(EXTRA_ROTATE, rotate);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public void RotateOnClick(View v)
    {
        Log.d(TAG, "RotateOnClick");
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Replaces the shown bitmap with a copy turned 90 degrees clockwise.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        // Kept in 0..359: starting at 270, one more turn gives (270 + 90) % 360 = 0.
        rotate = (rotate + 90) % 360;
    }
}
