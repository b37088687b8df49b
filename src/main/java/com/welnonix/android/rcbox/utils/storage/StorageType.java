/*
 * Lists the kinds of stored files. Each constant pairs its subdirectory name, which
 * ExternalStorage appends to the root, with a minimum free space in bytes required before writing.
 * The thresholds come from StorageUtil constants.
 */
package com.welnonix.android.rcbox.utils.storage;

/**
 * 存储文件的类型，每种类型在根目录下有自己的子目录，并规定写入前需要的最小剩余空间
 */
public enum StorageType {

    /**
     * 普通文件（对象序列化等）
     */
    TYPE_FILE("file/", StorageUtil.THRESHOLD_MIN_SPCAE),
    /**
     * 下载的文件
     */
    TYPE_LOAD("load/", StorageUtil.THRESHOLD_MIN_SPCAE),
    /**
     * 本地日志
     */
    TYPE_LOG("log/", StorageUtil.M * 4);

    /**
     * Relative to the root and ending in "/", so a file name can be appended directly.
     */
    private final String storagePath;
    private final long storageMinSize;

    StorageType(String storagePath, long storageMinSize) {
        this.storagePath = storagePath;
        this.storageMinSize = storageMinSize;
    }

    /**
     * 子目录名，以“/”结尾
     */
    public String getStoragePath() {
        return storagePath;
    }

    /**
     * 写入该类型文件需要的最小剩余空间（字节）
     */
    public long getStorageMinSize() {
        return storageMinSize;
    }
}
