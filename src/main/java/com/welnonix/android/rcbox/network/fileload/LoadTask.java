/*
 * Downloads one URL on a worker thread into a temporary path from DownLoadTool, reporting start,
 * progress, failure and success through runOnUiThread with codes 4, 1, 3 and 2. Before each report
 * it writes the matching package-private fields, which DownLoadTool reads on the main thread. A
 * finished download is renamed onto the target path, and failures after writing began delete the
 * temporary file.
 */
package com.welnonix.android.rcbox.network.fileload;

import com.alibaba.fastjson.JSON;
import com.welnonix.android.rcbox.bean.BaseHttpResultBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个文件的下载任务，在 DownLoadExecutor 的线程池中执行。
 * 先写入临时文件，下载完成后改名为正式文件；开始、进度、成功、失败通过 DownLoadTool.runOnUiThread 回到主线程通知。
 */
public class LoadTask implements Runnable {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private DownLoadTool downLoadTool;
    private String fileSuffix;
    private HashMap<String, String> headerMap;

    /**
     * 以下字段在主线程由 DownLoadTool 读取，发消息前先赋值
     */
    String fileUrl;
    String localFilePath;
    int progress;
    int errorCode;
    String errorMsg;

    /**
     * @param fileUrl       文件的网络地址
     * @param fileSuffix 本地文件的后缀，为空时取网址中的后缀
     * @param headerMap     请求头，可为空
     */
    public LoadTask(DownLoadTool downLoadTool, String fileUrl, String fileSuffix, HashMap<String, String> headerMap) {
        this.downLoadTool = downLoadTool;
        this.fileUrl = fileUrl;
        this.fileSuffix = fileSuffix;
        this.headerMap = headerMap;
    }

    @Override
    public void run() {
        // 4: 开始下载
        downLoadTool.runOnUiThread(this, 4);
        String tempPath = downLoadTool.getLocalTemp(fileUrl);
        String targetPath = downLoadTool.getLocalFileName(fileUrl, fileSuffix);
        // A null path from DownLoadTool fails the task with code -1 before any connection is
        // opened.
        if (tempPath == null || targetPath == null) {
            notifyFailed(-1, "storage is not available");
            return;
        }
        File tempFile = new File(tempPath);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        IOException loadException = null;
        int lastProgress = -1;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (headerMap != null) {
                for (Map.Entry<String, String> header : headerMap.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            int responseCode = connection.getResponseCode();
            // Any other status, including other 2xx codes such as 204 or 206, is treated as a
            // failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // 服务器的错误体带有接口错误码（如 7、8 需要重新登录）时，以它为准
                BaseHttpResultBean result = null;
                try {
                    // readAll returns null when there is no error stream; any read or parse
                    // exception leaves result null, so the HTTP status is reported instead.
                    result = JSON.parseObject(readAll(connection.getErrorStream()), BaseHttpResultBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A body code of 0 counts as no API error, so for example a 500 whose body has
                // code 0 reports 500 with the server's status message.
                if (result != null && result.code != 0) {
                    notifyFailed(result.code, result.msg);
                } else {
                    notifyFailed(responseCode, connection.getResponseMessage());
                }
                return;
            }
            // getContentLength returns -1 when the length is unknown or larger than
            // Integer.MAX_VALUE, which switches off intermediate progress.
            long totalLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8 * 1024];
            long loadedLength = 0;
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
                loadedLength += length;
                if (totalLength > 0) {
                    // Computed in long so loadedLength * 100 cannot overflow; for example
                    // 3,000,000 of 8,000,000 bytes gives 300,000,000 / 8,000,000 = 37.
                    int currentProgress = (int) (loadedLength * 100 / totalLength);
                    // 进度变化时才通知，避免消息过多
                    if (currentProgress != lastProgress) {
                        lastProgress = currentProgress;
                        notifyProgress(currentProgress);
                    }
                }
            }
            outputStream.flush();
        } catch (IOException e) {
            loadException = e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // A failed close can mean buffered bytes never reached the file, so it fails
                    // the download unless an earlier error is already recorded.
                    if (loadException == null) {
                        loadException = e;
                    }
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (loadException != null) {
            // 不完整的临时文件不保留
            tempFile.delete();
            notifyFailed(-1, loadException.toString());
            return;
        }
        // 文件长度未知时，下载完成后通知一次 100%
        if (lastProgress != 100) {
            notifyProgress(100);
        }
        File targetFile = new File(targetPath);
        // Deleting an existing file first lets renameTo take over the target name.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        if (!tempFile.renameTo(targetFile)) {
            tempFile.delete();
            notifyFailed(-1, "can not rename temp file to " + targetPath);
            return;
        }
        localFilePath = targetPath;
        errorCode = HttpURLConnection.HTTP_OK;
        errorMsg = "";
        // 2: 成功
        downLoadTool.runOnUiThread(this, 2);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; a null stream yields null.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * The value travels in the field rather than the call, so the main thread sees whatever was
     * last written when it handles the report.
     */
    private void notifyProgress(int progress) {
        this.progress = progress;
        // 1: 进度
        downLoadTool.runOnUiThread(this, 1);
    }

    private void notifyFailed(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        // 3: 失败
        downLoadTool.runOnUiThread(this, 3);
    }
}
