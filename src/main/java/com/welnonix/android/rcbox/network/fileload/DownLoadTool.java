/*
 * Downloads files by URL into load storage under a name made from the URL's MD5, and reports
 * start, progress, success and failure to registered listeners on the main thread. downLoadFile
 * does one of three things: it reports an existing file at once, ignores a URL already in
 * taskHashMap, or creates a LoadTask and runs it on DownLoadExecutor. The task reports back
 * through runOnUiThread with codes 1 to 4. runMessage then removes finished tasks from taskHashMap
 * and notifies the listeners.
 */
package com.welnonix.android.rcbox.network.fileload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welnonix.android.rcbox.application.RCBoxApplication;
import com.welnonix.android.rcbox.log.LogUtil;
import com.welnonix.android.rcbox.network.http.HttpRequestUtil;
import com.welnonix.android.rcbox.utils.storage.StorageType;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;
import com.welnonix.android.rcbox.utils.string.MD5;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DownLoadTool {

    private DownLoadTool() {
    }

    private static DownLoadTool mInstance;
    private ArrayList<FileLoadSubscriber> listeners = new ArrayList<>(3);
    private HashMap<String, LoadTask> taskHashMap = new HashMap<>();

    /**
     * Creates the single instance lazily; the lock is taken only while mInstance is still null.
     */
    public static final DownLoadTool getInstance() {
        if (mInstance == null) {
            synchronized (DownLoadTool.class) {
                if (mInstance == null) {
                    mInstance = new DownLoadTool();
                }
            }
        }
        return mInstance;
    }

    /**
     * Bound to the main looper, so runMessage and every listener callback it triggers run on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return runMessage(msg);
        }
    });

    public void downLoadFile(String fileUrl) {
        downLoadFile(fileUrl, null);
    }

    public void downLoadFile(String fileUrl, String fileSuffix) {
        downLoadFile(fileUrl, fileSuffix, null);
    }

    public void downLoadFile(String fileUrl, String fileSuffix, HashMap<String, String> headerMap) {
        if (!TextUtils.isEmpty(fileUrl)) {
            String localFileName = getLocalFileName(fileUrl, fileSuffix);
            // With no storage path the task is queued, and LoadTask reports the failure.
            File file = localFileName == null ? null : new File(localFileName);
            // An existing final file counts as a finished download. It is reported as HTTP 200
            // with an empty message, and no request is made.
            if (file != null && file.exists()) {
                LogUtil.d("file has load url = " + fileUrl);
                notifyFileLoadFinished(fileUrl, localFileName, true, HttpURLConnection.HTTP_OK, "");
            } else {
                // The map is keyed by URL, so a second call for a URL still in progress adds no
                // task, and its suffix and headers are ignored.
                if (taskHashMap.get(fileUrl) != null) {
                    LogUtil.d("file is on loading  url = " + fileUrl);
                } else {
                    // A null header map falls back to HttpRequestUtil's default headers.
                    if (headerMap == null) {
                        headerMap = HttpRequestUtil.getDefaultHeader();
                    }
                    addToLoadQueue(fileUrl, fileSuffix, headerMap);
                }
            }
        }
    }

    /**
     * 注册文件下载监听
     */
    @SuppressWarnings("unused")
    public void registerFileLoadObserve(FileLoadSubscriber fileLoadSubscriber) {
        // Duplicates are refused, so each listener is called once per event.
        if (fileLoadSubscriber != null && !listeners.contains(fileLoadSubscriber)) {
            listeners.add(fileLoadSubscriber);
        }
    }

    /**
     * 反注册文件下载监听
     */
    @SuppressWarnings("unused")
    public void unRegisterFileLoadObserve(FileLoadSubscriber fileLoadSubscriber) {
        if (fileLoadSubscriber != null) {
            listeners.remove(fileLoadSubscriber);
        }
    }

    private void notifyFileLoadFinished(String fileUrl, String filePath, boolean isSuccess, int errorCode, String errorMsg) {
        if (!listeners.isEmpty()) {
            // A copy, so a listener may unregister itself from its callback.
            for (FileLoadSubscriber listener : new ArrayList<>(listeners)) {
                if (isSuccess) {
                    listener.onFileLoadSuccess(fileUrl, filePath);
                } else {
                    listener.onFileLoadFailed(fileUrl, errorCode, errorMsg);
                }
            }
        }
        // 错误码7、8时强制退出登录
        if (errorCode == 7 || errorCode == 8) {
            RCBoxApplication.getApplication().forceLogoutForSinglePlatform();
        }
    }

    private void notifyFileLoadProgressChanged(String fileUrl, int progress) {
        if (!listeners.isEmpty()) {
            for (FileLoadSubscriber listener : new ArrayList<>(listeners)) {
                listener.onFileLoadProgressChanged(fileUrl, progress);
            }
        }
    }

    private void notifyFileStartLoading(String fileUrl) {
        if (!listeners.isEmpty()) {
            for (FileLoadSubscriber listener : new ArrayList<>(listeners)) {
                listener.onFileStartLoading(fileUrl);
            }
        }
    }

    /**
     * 根据下载的文件URL获取写入本地的路径
     */
    protected String getLocalFileName(String fileUrl, String fileSuffix) {
        String localFile = MD5.getStringMD5(fileUrl);
        if (TextUtils.isEmpty(fileSuffix)) {
            // The suffix comes from the path's last segment, never from the host or the query.
            String path = fileUrl.split("\\?")[0];
            int dotIndex = path.lastIndexOf(".");
            if (dotIndex > 0 && dotIndex > path.lastIndexOf("/")) {
                localFile += path.substring(dotIndex, path.length());
            }
        } else {
            // Both "png" and ".png" give "<md5>.png".
            localFile += fileSuffix.startsWith(".") ? fileSuffix : "." + fileSuffix;
        }
        // The name depends on both URL and suffix, so one URL requested with different suffixes is
        // stored and checked as separate files.
        return StorageUtil.getWritePath(localFile, StorageType.TYPE_LOAD);
    }

    protected String getLocalTemp(String fileUrl) {
        // The in-progress file is named from the URL's MD5 alone plus ".temp", whatever the
        // suffix.
        String localFile = MD5.getStringMD5(fileUrl) + ".temp";
        return StorageUtil.getWritePath(localFile, StorageType.TYPE_LOAD);
    }

    private void addToLoadQueue(String fileUrl, String fileSuffix, HashMap<String, String> headerMap) {
        LoadTask task = new LoadTask(this, fileUrl, fileSuffix, headerMap);
        // The task is registered before it is executed, so a repeat call for this URL is ignored
        // even while the task is only queued.
        taskHashMap.put(fileUrl, task);
        DownLoadExecutor.execute(task);
    }

    // 1: 进度, 2: 成功, 3: 失败, 4: 开始下载
    private boolean runMessage(Message msg) {
        // Codes 2 and 3 end a task, so its URL leaves taskHashMap. A later downLoadFile can then
        // start it again, or, after a success, find the finished file.
        LoadTask task = (LoadTask) msg.obj;
        switch (msg.what) {
            case 2:
                taskHashMap.remove(task.fileUrl);
                notifyFileLoadFinished(task.fileUrl, task.localFilePath, true, task.errorCode, task.errorMsg);
                break;
            case 3:
                taskHashMap.remove(task.fileUrl);
                // On failure, listeners get a null path.
                notifyFileLoadFinished(task.fileUrl, null, false, task.errorCode, task.errorMsg);
                break;
            case 1:
                notifyFileLoadProgressChanged(task.fileUrl, task.progress);
                break;
            case 4:
                notifyFileStartLoading(task.fileUrl);
                break;
            default:
                break;
        }
        // Returning true marks every message as handled by this callback.
        return true;
    }

    protected void runOnUiThread(LoadTask task, int type) {
        // Called from the task's thread; the Handler delivers the messages on the main thread in
        // the order they were sent.
        Message message = mHandler.obtainMessage(type);
        message.obj = task;
        mHandler.sendMessage(message);
    }

}
