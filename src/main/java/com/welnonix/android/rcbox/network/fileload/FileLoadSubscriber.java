package com.welnonix.android.rcbox.network.fileload;

/**
 * DownLoadTool's callbacks arrive on the main thread. The exception is an already-downloaded file,
 * whose success is reported on the caller's thread.
 */
@SuppressWarnings("unused")
public interface FileLoadSubscriber {

    /**
     * 文件下载成功通知
     *
     * @param fileUrl       文件在网络上的地址
     * @param localFilePath 文件在本地的存储路径
     */
    void onFileLoadSuccess(String fileUrl, String localFilePath);

    /**
     * 文件下载失败时通知
     *
     * @param fileUrl   文件在网络上的地址
     * @param errorCode 错误代码
     * @param msg       错误文字
     */
    void onFileLoadFailed(String fileUrl, int errorCode, String msg);

    /**
     * 文件下载的过程中回调进度
     *
     * @param fileUrl  文件在网络上的地址
     * @param progress 下载进度
     */
    void onFileLoadProgressChanged(String fileUrl, int progress);

    /**
     * 文件下载开始通知
     *
     * @param fileUrl 文件在网络上的地址
     */
    void onFileStartLoading(String fileUrl);
}
