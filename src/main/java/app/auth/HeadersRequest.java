package app.auth;

import http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import request.HttpStringRequest;

public final class HeadersRequest extends HttpStringRequest {

  public final HashMap headers;

  public HeadersRequest(final String url, HttpResponse.Listener listener,
      final HttpResponse.ErrorListener errorListener, HashMap headers) {
    super(1, url, listener,
        errorListener);
    this.headers = headers;
  }

  /**
   * Returns the map passed in, not a copy. Later changes to it show up in the request, and null
   * passes straight through.
   */
  @Override
  public final Map<String, String> getHeaders() {
    return this.headers;
  }
}
