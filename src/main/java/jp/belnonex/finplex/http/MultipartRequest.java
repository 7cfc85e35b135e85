/*
 * Sends a POST whose content type and body both come from one MultipartEntity, so the boundary in
 * the header matches the body. The response bytes are decoded to a String and handed to the
 * listener, and errors go to the error listener through Request.
 */
package jp.belnonex.finplex.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * multipart/form-data で送信するVolleyリクエスト（応答は文字列）
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    /**
     * A request sent without setmMultiPartEntity carries an empty entity, whose body is only the
     * closing delimiter.
     */
    private MultipartEntity mMultiPartEntity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    /**
     * Set the entity before the request is queued, since the content type and body are read from
     * it when the request is sent.
     */
    public void setmMultiPartEntity(MultipartEntity entity) {
        mMultiPartEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return mMultiPartEntity.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the Content-Type header, for example charset=Shift_JIS; when the
        // header names none, UTF-8 is used.
        String parsed = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener, a successful response is dropped silently.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
