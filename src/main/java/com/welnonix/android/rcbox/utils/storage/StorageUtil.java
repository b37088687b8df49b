/*
 * Static helpers that forward to the ExternalStorage singleton, with init handing it the context
 * and path name. Path lookups pass straight through, except getWritePath, which also creates
 * missing parent directories. On top of these it saves and loads one object per file name with
 * Java serialization under the TYPE_FILE write path. It also builds a cache file under the root
 * path and forwards cache clearing and size queries. Failures are printed rather than thrown, so
 * callers get null or a file that may not exist instead of an exception.
 */
package com.welnonix.android.rcbox.utils.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StorageUtil {
    /**
     * Byte units: M is 1024 * 1024 = 1,048,576 bytes, so the 20 * M minimum below is 20,971,520
     * bytes and the 100 * M warning level is 104,857,600.
     */
    public static final long K = 1024;
    public static final long M = K * K;
    public static final long THRESHOLD_MIN_SPCAE = M * 20;
    private static final long THRESHOLD_WARNING_SPACE = M * 100;

    public static void init(Context context, String pathName){
        ExternalStorage.getInstance().init(context,pathName);
    }

    /**
     * 获取可写的路径
     * @param fileName
     * @param fileType
     * @return
     */
    public static String getWritePath(String fileName, StorageType fileType){
        String writePath = ExternalStorage.getInstance().getWritePath(fileName, fileType);
        // An empty or null path becomes null, so callers check for just one case.
        if(TextUtils.isEmpty(writePath)){
            writePath = null;
        }else{
            File file = new File(writePath);
            File parentFile = file.getParentFile();
            // getParentFile is null for a bare name such as "a.txt"; for "x/y/a.txt" it is x/y,
            // which is created here. The mkdirs result is not checked, so the returned path can
            // still point into a directory that does not exist.
            if (parentFile!=null) {
                if(!parentFile.exists()){
                    parentFile.mkdirs();
                }
            }
        }
        return writePath;
    }

    /**
     * 判断sdcard是否存在
     * @return
     */
    public static boolean isExternalStorageExist() {
        return ExternalStorage.getInstance().isSdkStorageReady();
    }

    /**
     * 是否有足够空间可写
     * @param context
     * @param fileType
     * @param prompt
     * @return
     */
    public static boolean hasEnoughSpaceForWrite(Context context, StorageType fileType, boolean prompt) {
        boolean isEnough = false;
        // When storage is not ready the free size is never queried and the answer stays false.
        if(ExternalStorage.getInstance().isSdkStorageReady()) {
            long size = ExternalStorage.getInstance().getAvailableExternalSize();
            // The comparison is inclusive: free space exactly equal to the type's minimum counts
            // as enough.
            if(size >= fileType.getStorageMinSize()){
                isEnough = true;
            }
        }

        return isEnough;
    }

    public static String getReadPath(String fileName, StorageType fileType){
        return ExternalStorage.getInstance().getReadPath(fileName, fileType);
    }

    public static String getWritePath(String fileName){
        // Uses the TYPE_FILE category, the same one the object save and load methods use.
        return getWritePath(fileName, StorageType.TYPE_FILE);
    }

    public static String getDirectoryByDirType(StorageType fileType) {
        return ExternalStorage.getInstance().getDirectoryByDirType(fileType);
    }
    public static boolean isInvalidVideoFile(String filePath) {
        // Case-insensitive suffix test: "clip.MP4" gives true and "clip.avi" gives false. A null
        // path throws NullPointerException.
        if(filePath.toLowerCase().endsWith(".3gp")
                ||filePath.toLowerCase().endsWith(".mp4")){
            return true;
        }

        return false;
    }

    public static final String getImSDKPath(){
        // The strings are joined with no separator added, so the result is a child of the root
        // only if getRootPath ends with one.
        return ExternalStorage.getInstance().getRootPath()+"imsdk";
    }

    /**
     * 获得缓存的文件
     * @param fileName
     * @return
     */
    public static File getCacheFile(String fileName) {
        // Creates the cacheFile directory, then an empty file, when either is missing. An existing
        // file is returned untouched. A failed createNewFile is only printed, so the returned File
        // may not exist.
        String cachePath = ExternalStorage.getInstance().getRootPath()+"cacheFile/";
        File file = new File(cachePath);
        if(!file.exists()) {
            file.mkdirs();
        }

        File cacheFile = new File(cachePath+fileName);
        if(!cacheFile.exists()){
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheFile;
    }

    public static final void saveObjectToLocal(Object object, String fileName) {
        if (object != null&& !TextUtils.isEmpty(fileName)) {
            // getWritePath returns null when storage gives no path; nothing is saved then.
            String writePath = getWritePath(fileName,StorageType.TYPE_FILE);
            if (writePath == null) {
                return;
            }
            File file = new File(writePath);
            ObjectOutputStream outputStream = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // FileOutputStream truncates an existing file, so each save replaces the previous
                // object. A non-Serializable object raises NotSerializableException, which is an
                // IOException and is printed like any other write error.
                outputStream = new ObjectOutputStream(new FileOutputStream(file));
                outputStream.writeObject(object);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the ObjectOutputStream also closes the FileOutputStream it wraps.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the same path saveObjectToLocal writes. Returns null for an empty name, storage that
     * gives no path, a missing file or any read failure.
     */
    public static Object readObjectFromLocal(String fileName) {
        Object object = null;
        if (!TextUtils.isEmpty(fileName)) {
            // Because the path comes from getWritePath, a read can create parent directories even
            // when no file is there.
            String writePath = getWritePath(fileName,StorageType.TYPE_FILE);
            File file = writePath == null ? null : new File(writePath);
            if (file != null && file.exists()) {
                ObjectInputStream inputStream = null;
                try {
                    inputStream = new ObjectInputStream(new FileInputStream(file));
                    object = inputStream.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return object;
    }

    // 清除缓存
    public static void clearCache(){
        ExternalStorage.getInstance().clearRootPath();
    }

    public static long getCacheSize() {
        return ExternalStorage.getInstance().getCacheSize();
    }

    public static long getCacheSize(String path) {
        return ExternalStorage.getInstance().getCacheSize(path);
    }
}
