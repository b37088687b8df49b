package com.welnonix.android.rcbox.uiController.publicUse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.android.rcbox.R;
import com.welnonix.android.rcbox.uiController.base.BaseActivity;
import com.welnonix.android.rcbox.utils.SampleSizeUtil;
import com.welnonix.android.rcbox.utils.ToastUtil;
import com.welnonix.android.rcbox.utils.file.ImageFileCompressUtil;

/**
 * Crops a picked picture to a square for the avatar: the picture is decoded downsampled, its
 * centred square is shown, and the confirm button saves that square as a JPEG through
 * ImageFileCompressUtil and returns its path in the result extra "cropPath".
 */
public class CropAvatarActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_CROP_TYPE = "cropType";
    private static final String RESULT_CROP_PATH = "cropPath";

    /**
     * Longest side the picture is decoded to, and the largest saved avatar side.
     */
    private static final int MAX_DECODE_SIDE = 1024;
    private static final int MAX_AVATAR_SIDE = 400;
    /**
     * Largest saved file, in KB.
     */
    private static final int MAX_AVATAR_KB = 100;

    private String path;
    private Bitmap croppedBitmap;

    /**
     * @param path        file path of the picked picture
     * @param cropType    kind of crop; the avatar (2) is a centred square crop, the only kind
     * @param requestCode request code of the result, which carries the saved file in "cropPath"
     */
    public static void launch(Activity activity, String path, int cropType, int requestCode) {
        Intent intent = new Intent(activity, CropAvatarActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_CROP_TYPE, cropType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_avatar;
    }

    @Override
    protected void initDeliveredParameter(Intent intent) {
        path = intent.getStringExtra(EXTRA_PATH);
    }

    @Override
    protected void initWhenCallOnCreate() {
        findViewById(R.id.tv_page_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_page_title)).setText(R.string.crop_avatar_title);
        findViewById(R.id.btn_crop_confirm).setOnClickListener(this);

        croppedBitmap = decodeCenterSquare(path);
        if (croppedBitmap == null) {
            ToastUtil.showToast(this, R.string.crop_avatar_load_failed);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop_preview)).setImageBitmap(croppedBitmap);
    }

    /**
     * The centred square of the picture, at most MAX_AVATAR_SIDE wide; null when the file cannot
     * be decoded.
     */
    private static Bitmap decodeCenterSquare(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = SampleSizeUtil.calculateSampleSize(options.outWidth, options.outHeight, MAX_DECODE_SIDE, MAX_DECODE_SIDE);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > MAX_AVATAR_SIDE) {
            Bitmap scaled = Bitmap.createScaledBitmap(square, MAX_AVATAR_SIDE, MAX_AVATAR_SIDE, true);
            if (square != scaled && square != bitmap) {
                square.recycle();
            }
            square = scaled;
        }
        if (bitmap != square) {
            bitmap.recycle();
        }
        return square;
    }

    @Override
    protected void changedSelfDefineUIToFitSDKReachKITKAT(int statusBarHeight) {
    }

    @Override
    public String getPageTitle() {
        return "裁剪头像页";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_page_back:
                finish();
                break;
            case R.id.btn_crop_confirm:
                saveAndReturn();
                break;
        }
    }

    private void saveAndReturn() {
        if (croppedBitmap == null) {
            return;
        }
        // Kept, not recycled: the preview still shows it until the page closes.
        String cropPath = ImageFileCompressUtil.compressBitmap(croppedBitmap, MAX_AVATAR_KB, false, true, null);
        if (cropPath == null) {
            ToastUtil.showToast(this, R.string.crop_avatar_save_failed);
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT_CROP_PATH, cropPath);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
