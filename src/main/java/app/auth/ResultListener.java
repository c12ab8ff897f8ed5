package app.auth;

import app.auth.HttpHelper.HttpCallback;

import http.HttpResponse;

/**
 * Listener of http response results.
 */
public final class ResultListener implements HttpResponse.ErrorListener, HttpResponse.Listener {

  public final HttpCallback callback;
  public final int          requestCode;

  /**
   * Stores both values as given. There is no null check on callback.
   */
  public ResultListener(final HttpCallback callback, final int requestCode) {
    this.requestCode = requestCode;
    this.callback = callback;
  }
}
