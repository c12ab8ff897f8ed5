/*
 * A Volley string request that always uses POST and supplies a caller-given header map as its
 * request headers.
 */
package app.auth;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;


public final class HeadersRequest extends StringRequest {

  public final HashMap headers;

  public HeadersRequest(final String url, Response.Listener<String> listener,
      final Response.ErrorListener errorListener, HashMap headers) {
    super(Request.Method.POST, url, listener,
        errorListener);
    this.headers = headers;
  }

  @Override
  public final Map<String, String> getHeaders() {
    // Returns the same map object passed to the constructor, with the raw HashMap treated as
    // Map<String, String>, so later changes by the caller show up here.
    return this.headers;
  }
}
