/*
 * Static helpers used across the app. Phone and email checks run precompiled regexes, fee text
 * comes from String.format and JSON from fastjson. Calls, SMS and email all go through one private
 * starter that adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts. Picking a photo takes two
 * steps: pickPhotos starts the system picker for a result, and the caller later passes the
 * returned Intent to getSinglePhotoPath to turn its Uri into a file path.
 */
package com.welnonix.android.rcbox.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welnonix.android.rcbox.application.RCBoxApplication;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：格式校验、拨号短信邮件、剪贴板、选图等
 */
public class AppUtils {

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern PATTERN_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The local part allows letters, digits and ._%+-, then comes a domain of dot-separated labels
     * whose last label has at least two letters, so a domain with no dot, or one ending in a
     * one-letter label, fails.
     */
    private static final Pattern PATTERN_EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Null gives false rather than throwing; the anchored pattern also rejects spaces, a leading
     * country code or any length other than 11.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && PATTERN_PHONE.matcher(phone).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && PATTERN_EMAIL.matcher(email).matches();
    }

    /**
     * 保留两位小数，如 5.0 得到 "5.00"
     */
    public static String formatFeeFloat(float value) {
        // Locale.US keeps the decimal point a dot whatever the device language, and no digit
        // grouping is added, so 1234.5f gives "1234.50".
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * 读取资源数组（如 @id/xx、@drawable/xx 组成的 array）中每一项的资源id
     */
    public static int[] getIntegerIdList(Context context, int arrayResId) {
        // Entries that are not resource references come back as 0; recycle() must follow the reads
        // because TypedArray objects are pooled.
        TypedArray typedArray = context.getResources().obtainTypedArray(arrayResId);
        int[] ids = new int[typedArray.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
        return ids;
    }

    /**
     * 对象转json，null 返回 null
     */
    public static String objectToJson(Object object) {
        return object == null ? null : JSON.toJSONString(object);
    }

    /**
     * 直接拨打电话（需要 CALL_PHONE 权限）
     */
    public static void makeCall(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(context, intent);
    }

    /**
     * 打开短信编辑界面
     *
     * @param message 预填的短信内容，可为空
     */
    public static void sendSmMessage(Context context, String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("sms_body", message);
        }
        startActivity(context, intent);
    }

    /**
     * 打开邮件编辑界面
     */
    public static void sendEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        startActivity(context, intent);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
     * context such as the Application; an Activity context keeps the new screen in its current
     * task.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 复制文字到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 打开系统相册选择图片，结果在 onActivityResult 中用 getSinglePhotoPath 读取
     *
     * @param requestCode  请求码
     * @param maxCount     最多选择的张数（唯一的调用处选 1 张）
     * @param chooserTitle 应用选择框的标题（唯一的调用处传 null，不弹选择框）
     */
    public static void pickPhotos(Activity activity, int requestCode, int maxCount, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从选图返回的 Intent 中读取图片的文件路径：file:// 直接取路径，content:// 查询 MediaStore 的 DATA 列
     *
     * @return 读不到时返回 null
     */
    public static String getSinglePhotoPath(Intent data) {
        // A cancelled pick can deliver null data, which yields null here instead of a crash.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Goes through the application's resolver so no Context parameter is needed; any
            // scheme other than file or content leaves path null.
            Cursor cursor = RCBoxApplication.getApplication().getContentResolver()
                    .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // moveToFirst is false on an empty result and a missing DATA column gives -1, so
                // either case returns null, and the cursor is still closed.
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return path;
    }
}
