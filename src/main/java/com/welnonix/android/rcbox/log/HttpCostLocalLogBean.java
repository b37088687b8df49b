/*
 * Records the timing and outcome of one HTTP request as a text block for request_record_log.txt.
 * The constructor only stores the values; getLogBody formats them later, when the base class's
 * run() executes on the pool thread.
 */
package com.welnonix.android.rcbox.log;

import com.welnonix.android.rcbox.config.URLConst;
import com.welnonix.android.rcbox.utils.DateUtil;

import java.util.Date;

public class HttpCostLocalLogBean extends BaseLocalLogBean {

    private static final String REQUEST_LOG_FILE_NAME = "request_record_log.txt";
    private long requestStartTime;
    private long requestEndTime;
    private long jsonParseTime;
    private boolean isNetWorkOk;
    private boolean isJsonParseOk;
    private String url;

    /**
     * @param url              请求的URL
     * @param requestStartTime 请求开始时间
     * @param requestEndTime   请求结束时间
     * @param jsonParseTime    json解析所用时间
     * @param isNetWorkOk      请求是否成功 true：成功
     * @param isJsonParseOk   json解析是否成功 true：成功
     */
    public HttpCostLocalLogBean(String url, long requestStartTime, long requestEndTime, long jsonParseTime, boolean isNetWorkOk, boolean isJsonParseOk) {
        this.url = url;
        this.requestStartTime = requestStartTime;
        this.requestEndTime = requestEndTime;
        this.jsonParseTime = jsonParseTime;
        this.isNetWorkOk = isNetWorkOk;
        this.isJsonParseOk = isJsonParseOk;
    }

    @Override
    public String getLogBody() {
        // Called before both timestamps are formatted with DateUtil.SDF_YMD_HMS_SSS.
        DateUtil.setTimeZone();
        StringBuilder builder = new StringBuilder();
        builder.append("NetWorkResult : \n\n");
        String api = url.substring(URLConst.HOST_NAME.length(), url.length());
        builder.append("  HOSTNAME  :  ").append(URLConst.HOST_NAME).append("\n");
        builder.append("  API  :  ").append(api).append("\n");
        builder.append("  IsNetWorkOk  :  ").append(isNetWorkOk).append("\n");
        builder.append("  IsJsonParseOk  :  ").append(isJsonParseOk).append("\n");
        builder.append("  RequestStartTime  :  ").append(DateUtil.SDF_YMD_HMS_SSS.format(new Date(requestStartTime))).append("\n");
        builder.append("  RequestEndTime  :  ").append(DateUtil.SDF_YMD_HMS_SSS.format(new Date(requestEndTime))).append("\n");
        // Cost is end minus start: a start of 1000 and an end of 1250 give 250.
        builder.append("  RequestCostTime  :  ").append(requestEndTime - requestStartTime).append(" mm").append("\n");
        builder.append("  JsonParseTime  :  ").append(jsonParseTime).append(" mm").append("\n");
        // The dashes and the blank lines separate this entry from the next one appended to the
        // same file.
        builder.append("----------------------------------------------\n\n\n\n");
        return builder.toString();
    }

    @Override
    public String getLogFileName() {
        return REQUEST_LOG_FILE_NAME;
    }

}
