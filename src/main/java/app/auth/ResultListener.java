/*
 * Adapts Volley's success and error listeners to a single HttpCallback, wrapping each outcome in
 * an HttpResult.
 */
package app.auth;

import app.auth.HttpHelper.HttpCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Listener of http response results.
 */
public final class ResultListener implements Response.ErrorListener, Response.Listener<String> {

  public final HttpCallback callback;
  /**
   * requestCode is only stored; neither handler reads it.
   */
  public final int          requestCode;

  public ResultListener(final HttpCallback callback, final int requestCode) {
    this.requestCode = requestCode;
    this.callback = callback;
  }

  @Override
  public final void onResponse(final String response) {
    // On success, message holds the body and errorMessage stays null; on error, message is null.
    this.callback.onResult(new HttpHelper.HttpResult(response, null));
  }

  @Override
  public final void onErrorResponse(final VolleyError error) {
    this.callback.onResult(new HttpHelper.HttpResult(null, error));
  }
}
