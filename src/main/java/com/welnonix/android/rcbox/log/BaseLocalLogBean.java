/*
 * Appends a text log entry to a file in log storage on a background thread. writeToLocal hands
 * this Runnable to the shared DownLoadExecutor pool, and run then asks the subclass for the body
 * and the file name before writing.
 */
package com.welnonix.android.rcbox.log;

import android.text.TextUtils;

import com.welnonix.android.rcbox.network.fileload.DownLoadExecutor;
import com.welnonix.android.rcbox.utils.storage.StorageType;
import com.welnonix.android.rcbox.utils.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseLocalLogBean implements Runnable {

    @Override
    public void run() {
        String logBody = getLogBody();
        String logFileName = getLogFileName();
        // An empty body or an empty file name writes nothing.
        if (TextUtils.isEmpty(logBody) || TextUtils.isEmpty(logFileName))
            return;
        FileOutputStream stream = null;
        try {
            String filePath = StorageUtil.getWritePath(logFileName, StorageType.TYPE_LOG);
            // With no writable log path, nothing is written.
            if (filePath == null)
                return;
            File fileLog = new File(filePath);
            if (fileLog.exists()) {
                // Once the file reaches 3 × 1024 × 1024 = 3,145,728 bytes, it is deleted and
                // recreated, so this entry starts a new, empty file.
                if (fileLog.length() >= 1024 * 1024 * 3) {
                    fileLog.delete();
                    fileLog.createNewFile();
                }
            } else {
                fileLog.createNewFile();
            }
            // Append mode keeps the earlier entries in the file.
            stream = new FileOutputStream(fileLog, true);
            // getBytes encodes the body with the platform default charset.
            stream.write(logBody.getBytes());
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在线程池中把日志追加写入本地文件，详见run()
     */
    public void writeToLocal() {
        DownLoadExecutor.execute(this);
    }

    public abstract String getLogBody();

    public abstract String getLogFileName();

}
