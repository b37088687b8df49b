/*
 * POST request whose body is a browser-compatible multipart form built with Apache HttpMime. Text
 * fields become UTF-8 text/plain parts, and files become parts named "img" or "file" depending on
 * contentType. getBody adds the parts, builds the entity and serializes it. getBodyContentType
 * reads the boundary-bearing type from that built entity, so it depends on getBody having run
 * first. Responses go through baseParse like the other requests.
 */
package com.welnonix.android.rcbox.network.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class MultipartEntityRequest<T> extends BaseRequest<T> {

    /**
     * Selects "img" as the file part name; CONTENT_TYPE_OTHER and any other value give "file".
     */
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_OTHER = 2;


    private Map<String, String> mStringPart;
    private List<File> mFileParts;
    /**
     * Kept for the life of the request, so parts added once stay in place for later builds.
     */
    private MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    /**
     * Null until the first getBody call; getBodyContentType reads it.
     */
    private HttpEntity httpentity;
    private int contentType = CONTENT_TYPE_OTHER;

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public MultipartEntityRequest(String url, Class<T> classzz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The public constructor always issues a POST.
        this(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mClass = classzz;
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    }

    private MultipartEntityRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        NetWorkHelper.getInstance().printLogInfo(url);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        return baseParse(response);
    }

    public void setStringBodyParam(Map<String, String> params) {
        mStringPart = params;
    }

    public void setFileBodyParam(List<File> fileParts) {
        mFileParts = fileParts;
    }

    @Override
    public String getBodyContentType() {
        // Returns the multipart type with its boundary, which has to match the body that getBody
        // wrote.
        return httpentity.getContentType().getValue();
    }


    private void buildMultipartEntity() {
        if (mStringPart != null && mStringPart.size() > 0) {
            ContentType textType = ContentType.create("text/plain","UTF-8");
            for (Map.Entry<String, String> entry : mStringPart.entrySet()) {
                entityBuilder.addTextBody(entry.getKey(), entry.getValue(), textType);
            }
        }
        if (mFileParts != null && mFileParts.size() > 0) {
            for (int loop = 0; loop < mFileParts.size(); loop++) {
                File iFile = mFileParts.get(loop);
                // All files share one field name; for example three images give three parts each
                // named "img".
                entityBuilder.addPart(contentType == CONTENT_TYPE_IMAGE ? "img" : "file", new FileBody(iFile));
            }
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Parts are added once; a retry builds the same body again from them.
        if (httpentity == null) {
            buildMultipartEntity();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            httpentity = entityBuilder.build();
            // On IOException only the error is logged, and whatever bytes were already written are
            // returned, which can be none.
            httpentity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

}
