/*
 * Parses the JSON reply to a QR login request and reports the outcome to the login listener. That
 * listener must be a DashboardActivity.QrLoginHandler, because every report casts to it. A reply
 * with result true and data passes on the site domain, public key and mpmType, together with the
 * SiteInfo given at construction. A reply with code and msg, or any other shape, reports an error
 * text. Parse failures report a generic server error. Those fallback texts come from
 * QrLoginManager.INSTANCE's context, which must be set before such a reply arrives.
 */
package app.auth;

import app.auth.HttpHelper.HttpCallback;
import app.auth.HttpHelper.HttpResult;
import app.auth.QrLoginManager.QrLoginCallback;
import app.auth.QrLoginManager.SiteInfo;

import com.eldelix.R;
import com.eldelix.activities.DashboardActivity;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles QR code login http response.
 */
public final class QrLoginResponseHandler implements HttpCallback {

  public final QrLoginCallback loginListener;

  public final QrLoginManager manager;

  public final SiteInfo siteInfo;

  public QrLoginResponseHandler(final QrLoginCallback loginListener,
      final SiteInfo siteInfo) {
    this.manager = QrLoginManager.INSTANCE;
    this.loginListener = loginListener;
    this.siteInfo = siteInfo;
  }

  @Override
  public final void onResult(final HttpResult result) {
    Timber.i("QrLoginManager.requestPublicKey() result - %b - %s", true, result.message);

    String errorMessage;

    // Convert result string into JSON.
    try {
      // getBoolean throws JSONException when "result" is missing or not a boolean, which leads to
      // the generic error below.
      final JSONObject root = new JSONObject(result.message);

      // A true result whose data lacks any of the three keys returns without any report to the
      // listener.
      if (root.getBoolean("result") && root.has("data")) {
        final JSONObject data = root.getJSONObject("data");

        if (data.has("siteDomain") &&
            data.has("mpmType") &&
            data.has("publicKey")) {
          // Data read successful.
          final String siteDomain =
              data.getString("siteDomain");
          final String publicKey =
              data.getString("publicKey");
          // mpmType is read as a hex string: "3" gives 3 and "1f" gives 31. Its bits are the
          // SendField flags (USERNAME 1, PASSWORD 2). A non-hex value throws
          // NumberFormatException, which is caught below.
          final int mpmType =
              Integer.parseInt(data.getString("mpmType"), 0x10);

          ((DashboardActivity.QrLoginHandler) this.loginListener)
              .onSiteInfoReceived(this.siteInfo, siteDomain, publicKey, mpmType);
        }
        return;
      } else if (root.has("code") && root.has("msg")) {
        final String errorCode = root.getString("code");
        // The server's msg is passed to onLoginError as the error text.
        errorMessage = root.getString("msg");

        for (final ResponseCode error : ResponseCode.values()) {
          // Find response code matching the error code.
          if (error.name().endsWith(errorCode)) {
            break;
          }
        }
      } else {
        // Received not expected response.
        errorMessage =
            this.manager.context.getString(R.string.server_error_invalid_response);
      }

      ((DashboardActivity.QrLoginHandler) this.loginListener).onLoginError(errorMessage);
      return;
    } catch (final JSONException e) {
      Timber
          .e("requestPublicKey() - Exception during handling server response - %s",
              e.getLocalizedMessage());
      errorMessage = this.manager.context.getString(R.string.server_error_unknown);
    } catch (final RuntimeException e) {
      Timber
          .e("requestPublicKey() - Exception during handling server response - %s",
              e.getLocalizedMessage());
      // Both catch branches fall through to the single onLoginError call below.
      errorMessage = this.manager.context.getString(R.string.server_error_unknown);
    }

    // Something goes wrong.
    ((DashboardActivity.QrLoginHandler) this.loginListener).onLoginError(errorMessage);
  }
}
