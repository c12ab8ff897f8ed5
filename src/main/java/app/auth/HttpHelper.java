/*
 * Holds the shared Volley request queue and the result type that turns either a response body or a
 * VolleyError into plain strings for an HttpCallback. HttpResult keeps a success body in message
 * and, for an error, fills errorMessage from the error response's bytes or else from the error's
 * cause.
 */
package app.auth;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import timber.log.Timber;

import java.io.UnsupportedEncodingException;

public final class HttpHelper {

  public interface HttpCallback {

    void onResult(HttpResult result);
  }

  public static final class HttpResult {
    public String errorMessage;

    public String message;

    public HttpResult(final String message, final VolleyError error) {
      this.message = message;

      if (error != null) {
        // Retrieve error message from network response.
        String errorMessage = "";

        final NetworkResponse networkResponse = error.networkResponse;

        // A response body takes priority over the cause; if there is neither, errorMessage stays
        // null.
        if (networkResponse != null) {
          // Get result as string from array.
          try {
            // The raw error body bytes are decoded as UTF-8 text, so a JSON error body arrives as
            // its JSON string.
            errorMessage = new String(networkResponse.data, "UTF-8");

            this.errorMessage = errorMessage;
          } catch (final UnsupportedEncodingException e) {
            Timber.w("HttpResult - UnsupportedEncodingException during getting error message");
            this.errorMessage = "";
          }
        } else if (error.getCause() != null) {
          // Error caused by an exception.
          this.errorMessage = "Exception occurred - " + error.getCause()
              .getLocalizedMessage();

          // The cause's message is logged as well as stored in errorMessage.
          Timber.e("HttpHelper - Exception during http communication - %s",
              error.getCause().getLocalizedMessage());
        }
      }
    }
  }

  // Http communication queue
  public static RequestQueue requestQueue;
}
