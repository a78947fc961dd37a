/*
 * Sends a string map as the form body of a Volley request and parses the reply body as a JSON
 * object. Volley calls getParams to encode the body, then parseNetworkResponse on a worker thread,
 * then deliverResponse, which hands the object to the listener. Encoding or JSON failures become a
 * ParseError routed to the error listener held by the base Request.
 */
package cn.com.brivotia.mobile.android.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重写JsonObjectRequest以支持Map形式的提交参数
 */
public class JsonObjectRequest extends Request {

    private Response.Listener<JSONObject> listener;

    private Map<String, String> params;

    public JsonObjectRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the POST body, so entries reach the server as request
        // fields.
        return params;
    }

    /**
     * Subclasses should parse the response inside this method and pass the
     * parsed object to {@link #deliverResponse(Object)}. Returns a Response
     * Object that wraps the parsed value and cache metadata.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header. Volley's parser falls back to
            // ISO-8859-1 when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because the only success value built in parseNetworkResponse is a
        // JSONObject.
        deliverJsonResponse((JSONObject) response);
    }

    protected void deliverJsonResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
