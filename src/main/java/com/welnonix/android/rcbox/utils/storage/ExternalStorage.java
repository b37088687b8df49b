/*
 * Chooses a storage root once at init. It is the app's external files directory when external
 * storage is mounted and gives one, otherwise the internal files directory, with the root name
 * appended. It then creates one subdirectory per StorageType. Every path method builds on
 * rootPath, so before init they return null, 0 or false. The readiness check re-tests the mount
 * state when the root is external. Clearing and size totals walk the tree recursively.
 */
package com.welnonix.android.rcbox.utils.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 应用的存储根目录：优先放在外部存储的应用目录下，不可用时放在内部存储的应用目录下。
 * 根目录下每种 StorageType 一个子目录。
 */
public class ExternalStorage {

    private static final String DEFAULT_ROOT_NAME = "RCBox";

    private static ExternalStorage mInstance;

    /**
     * 根目录的绝对路径，以“/”结尾；init 之前为 null
     */
    private String rootPath;

    /**
     * 根目录是否在外部存储上
     */
    private boolean isOnExternalStorage;

    private ExternalStorage() {
    }

    /**
     * Lazily creates the single instance; init must still be called before paths are usable.
     */
    public static synchronized ExternalStorage getInstance() {
        if (mInstance == null) {
            mInstance = new ExternalStorage();
        }
        return mInstance;
    }

    /**
     * @param pathName 根目录名，为空时使用 RCBox
     */
    public void init(Context context, String pathName) {
        File baseDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = context.getExternalFilesDir(null);
        }
        // True only when the external directory was actually obtained; readiness checks rely on it
        // later.
        isOnExternalStorage = baseDir != null;
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        File rootDir = new File(baseDir, TextUtils.isEmpty(pathName) ? DEFAULT_ROOT_NAME : pathName);
        // The trailing separator lets callers append directly, e.g. root + "load/" + "a.apk".
        rootPath = rootDir.getAbsolutePath() + File.separator;
        // mkdirs also creates the root itself while making the first missing type directory.
        for (StorageType type : StorageType.values()) {
            File typeDir = new File(rootDir, type.getStoragePath());
            if (!typeDir.exists()) {
                typeDir.mkdirs();
            }
        }
    }

    /**
     * 根目录已设置且可以使用（在外部存储上时要求外部存储已挂载）
     */
    public boolean isSdkStorageReady() {
        if (rootPath == null) {
            return false;
        }
        // An external root is reported unusable once the storage is unmounted, even though
        // rootPath is still set.
        if (isOnExternalStorage && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File rootDir = new File(rootPath);
        // Recreates the root directory if it has gone missing since init.
        return rootDir.exists() || rootDir.mkdirs();
    }

    /**
     * 根目录所在分区的可用空间（字节）
     */
    public long getAvailableExternalSize() {
        // Free space on the partition holding the root; 0 before init.
        return rootPath == null ? 0 : new File(rootPath).getUsableSpace();
    }

    /**
     * 写入文件的完整路径；存储不可用或文件名为空时返回 null
     */
    public String getWritePath(String fileName, StorageType fileType) {
        if (TextUtils.isEmpty(fileName) || !isSdkStorageReady()) {
            return null;
        }
        return getDirectoryByDirType(fileType) + fileName;
    }

    /**
     * 读取文件的完整路径；文件不存在时返回 null
     */
    public String getReadPath(String fileName, StorageType fileType) {
        // Unlike getWritePath, this does not check the mount state; only the file's existence
        // decides.
        if (TextUtils.isEmpty(fileName) || rootPath == null) {
            return null;
        }
        String path = getDirectoryByDirType(fileType) + fileName;
        return new File(path).exists() ? path : null;
    }

    /**
     * 某种类型文件所在的目录，以“/”结尾
     */
    public String getDirectoryByDirType(StorageType fileType) {
        return rootPath == null ? null : rootPath + fileType.getStoragePath();
    }

    /**
     * 根目录，以“/”结尾
     */
    public String getRootPath() {
        return rootPath;
    }

    /**
     * 清空根目录下的所有文件（保留根目录本身）
     */
    public void clearRootPath() {
        if (rootPath != null) {
            // listFiles gives null when the path is not a directory or cannot be read, so nothing
            // is deleted then.
            File[] children = new File(rootPath).listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete fails on a
     * directory that is not empty.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 根目录下所有文件的大小（字节）
     */
    public long getCacheSize() {
        return getCacheSize(rootPath);
    }

    /**
     * 某个文件或目录（含子目录）的大小（字节）
     */
    public long getCacheSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
    }

    private long getFileSize(File file) {
        long size = 0;
        // A directory's size is the sum of its files at every depth; a missing path counts as 0.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += getFileSize(child);
                }
            }
        } else if (file.exists()) {
            size = file.length();
        }
        return size;
    }
}
