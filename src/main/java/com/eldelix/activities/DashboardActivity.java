/*
 * Runs the main dashboard of a credential store. A bottom bar swaps a list fragment and a settings
 * fragment into one container, opens the add dialog and launches the QR scanner. A scanned or
 * deep-linked QR URI is parsed into host, port and token, a GET to /mpm/conn/<token> fetches the
 * site info, and the saved credential whose domain matches the site is offered in a dialog.
 * sendEncryptedCredentials joins the fields selected by the mpmType bit mask, RSA-encrypts them
 * with the site's public key, and queues a HeadersRequest to the same URL with the hex text in a
 * data header. A process-wide lifecycle observer records when the app goes to background and,
 * after more than 15 minutes away, posts an authentication request on the main thread.
 */
package com.eldelix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.auth.ConfirmDialogHelper;
import app.auth.HeadersRequest;
import app.auth.HttpHelper;
import app.auth.PasswordRepository;
import app.auth.QrLoginManager;
import app.auth.QrLoginResponseHandler;
import app.auth.ResultListener;
import app.credentials.dialogs.AddCredentialsDialog;
import app.credentials.dialogs.CallbackDispatcher;
import app.credentials.dialogs.FoundCredentialsDialog;
import app.credentials.dialogs.NotFoundCredentialsDialog;
import app.credentials.dialogs.OtpSeedKeyDialog;
import app.fragments.PasswordListFragment;
import app.fragments.SettingsFragment;
import models.Credential;
import timber.log.Timber;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.eldelix.R;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * The activity is its own bottom-bar listener, so onNavigationItemSelected receives every tap once
 * onCreate registers it.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener {

  public final ActivityResultLauncher<Intent> contractLauncher;
  public BottomNavigationView bottomNavigationView;
  /**
   * Holds the menu item id of the last tab that swapped a fragment in (list or settings), not an
   * index; it is -1 until one is chosen, and the add and scan items leave it unchanged.
   */
  public int selectedTabIndex = -1;
  /**
   * Set on every move of the whole app to background; null until the first ON_STOP, which is how
   * onMoveToForeground knows the app is starting for the first time.
   */
  public Date lastActiveTime = null;
  /**
   * Registered in onCreate with QrScanResultCallback; startScanActivity does nothing while this is
   * still null.
   */
  public ActivityResultLauncher<Intent> scanLauncher = null;

  // Send Encrypted Data to URL
  public static void sendEncryptedCredentials(
      DashboardActivity activity,
      QrLoginManager.SiteInfo siteInfo,
      Credential selectedCredential,
      String publicKey,
      int mpmType,
      String successMessage
  )
  {
    // The listener reports the final outcome with successMessage; it also becomes the target of
    // the dispatcher built for the network request below.
    RecordDeleteCallback listener = new RecordDeleteCallback(activity, successMessage);
    String encryptStr = "";
    String sendData = "";
    // Walks SendField in declaration order and keeps each field whose flag bit is set in mpmType,
    // so the enum order fixes the payload order; with both flags set, username alice and password
    // pw give alice|pw if USERNAME is declared first.
    for (QrLoginManager.SendField sendField : QrLoginManager.SendField.values()) {
      String value = null;
      Timber.d("[Loop] value:" + sendField + " - " + (mpmType & sendField.getFlag()));
      if ((mpmType & sendField.getFlag()) != 0) {
        // Only USERNAME and PASSWORD map to a credential value; any other flag that is set leaves
        // value null and adds nothing.
        switch (sendField) {
          case USERNAME: {
            value = selectedCredential.username;
            break;
          }
          case PASSWORD: {
            value = selectedCredential.password;
            break;
          }
        }
        // Null values are skipped, and the pipe is written only between two values, never leading
        // or trailing.
        if (value != null) {
          if (!sendData.isEmpty()) {
            sendData = sendData + "|";
          }
          sendData = sendData + value;
        }
      }
    }
    // With no selected field, or none with a value, nothing is sent and the listener is never
    // called.
    if (!sendData.isEmpty()) {
      try {
        // Strip line breaks and the "-----BEGIN ~ KEY-----" / "-----END ~ KEY-----" markers
        String publicKeyStr = publicKey.replaceAll("\\n","").replaceAll("-{5}[ a-zA-Z]*-{5}","");
        // pb stays null when the key text is not valid Base64 or not an X.509 RSA public key,
        // because the inner catch ends without rethrowing; the else branch then only logs.
        PublicKey pb = null;
        try {
          byte[] publicBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
          X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
          KeyFactory keyFactory = KeyFactory.getInstance("RSA");
          pb = keyFactory.generatePublic(keySpec);
        } catch (Exception e) { }

        if (pb != null) {
          // PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11, e.g. 245
          // bytes for a 2048-bit key; a longer joined payload makes doFinal throw, which the outer
          // catch logs, leaving encryptStr empty.
          Cipher cipher = Cipher.getInstance("RSA/None/PKCS1PADDING");
          cipher.init(Cipher.ENCRYPT_MODE, pb);
          byte[] encryptedBytes = cipher.doFinal(sendData.getBytes());
          // Each byte becomes two uppercase hex digits, so a 256-byte block gives 512 characters;
          // %X on a Byte prints its unsigned value, so byte -1 becomes FF and byte 10 becomes 0A.
          StringBuffer encryptBuffer = new StringBuffer();
          for (int i = 0; i < encryptedBytes.length; i++) {
            encryptBuffer.append(String.format("%02X", encryptedBytes[i]));
          }
          encryptStr = encryptBuffer.toString();
        } else {
          Timber.e("QrLoginManager - Exception during generating public key");
        }
      } catch (Exception e) {
        Timber.e("QrLoginManager - Exception during encryptText() - %s", e.getLocalizedMessage());
      }
      Timber.d("PublicKey : " + publicKey);
      Timber.d("encypts : " + encryptStr);
      // Any failure to build the key or encrypt leaves encryptStr empty, and the else branch
      // reports failure through the listener instead of sending.
      if (encryptStr != null && !encryptStr.isEmpty()) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("data", encryptStr);
        Timber.d("makeUriForGettingPublicKey() QrData - %s", siteInfo);
        String url = String.format(Locale.KOREA, "https://%s:%d/mpm/conn/%s",
            siteInfo.host, Integer.valueOf(siteInfo.port), siteInfo.token);
        try {
          // Both the response and the error listener of the request wrap this one dispatcher, so
          // either outcome reaches the same listener.
          CallbackDispatcher dispatcher = new CallbackDispatcher(listener, 3);
          // A missing queue is turned into an exception so the catch below reports failure to the
          // listener rather than returning silently.
          if (HttpHelper.requestQueue == null) {
            throw new Exception("RequestQueue is null");
          }
          HeadersRequest request = new HeadersRequest(url,
              new ResultListener(dispatcher, 1), new ResultListener(dispatcher, 1), headers);
          HttpHelper.requestQueue.add(request);
        } catch (Exception e) {
          Timber.w("sendCredentialInfo() - Exception during sending http post "
              + e.getLocalizedMessage());
          listener.showSendResult(false);
        }
      } else {
        listener.showSendResult(false);
      }
    }
  }

  /**
   * Registered on ProcessLifecycleOwner, so ON_START and ON_STOP fire when the whole app enters
   * foreground or background, not when single activities change.
   */
  public LifecycleObserver foregroundObserver =
      new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
          // App went to foreground
          if (lastActiveTime != null) {
            // The app is going to foreground for the first time
            // if lastActiveTime is null
            long inactiveSeconds =
                (new Date().getTime() - lastActiveTime.getTime()) / 1000;
            // The check is strictly greater than 900 and the division truncates, so 900.9 seconds
            // away counts as 900 and does not trigger, while 901 does.
            if (inactiveSeconds > 900) {
              // 15 minutes
              new Handler(Looper.getMainLooper())
                  .post(new DispatchRunnable(new AuthRequestHandler(DashboardActivity.this), 0));
            }
          }
        }

        // The timestamp is only overwritten by the next background move; the foreground check
        // never clears it.
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
          // App went to background
          lastActiveTime = new Date();
        }
      };

  public DashboardActivity() {
    // registerForActivityResult has to run before the activity reaches STARTED, which registering
    // in the constructor guarantees.
    this.contractLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        NoOpCallback.RESULT_INSTANCE
    );
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dashboard);

    // It will be executed when the entire app moves to the background and
    // foreground.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(foregroundObserver);

    bottomNavigationView = findViewById(R.id.bottom_navigation_view);
    // Taps on the bar go to onNavigationItemSelected of this activity.
    bottomNavigationView.setOnItemSelectedListener(this);

    // The list fragment replaces whatever the container holds on every create, including after
    // recreation.
    showCredentialList();
    // Still registered before STARTED, as the launcher API requires.
    this.scanLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new QrScanResultCallback(this));

    // Runs last so a QR deep link in the launching intent starts its login once the views and
    // launchers exist.
    handleDeepLinkIntent();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // ProcessLifecycleOwner outlives this activity; without removal the observer would keep
    // referencing a destroyed activity and keep firing.
    ProcessLifecycleOwner.get().getLifecycle().removeObserver(foregroundObserver);
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Every branch ends in return true, so the bar marks even the add and scan items as selected
    // although they only open a dialog or activity.
    if (id == R.id.list_icon) {
      selectedTabIndex = id;
      showCredentialList();
    } else if (id == R.id.add_icon) {
      AddCredentialsDialog dialog = new AddCredentialsDialog();
      dialog.saveListener = new CredentialSaveListener(this, dialog);
      dialog.dismissListener = new QrScanResultCallback(this);
      dialog.show(getSupportFragmentManager(), "ADD_CREDENTIALS_TAG");
    } else if (id == R.id.scan_icon) {
      // Flag 9000 is the one case where startScanActivity needs no credential.
      startScanActivity(9000, null);
    } else if (id == R.id.settings_icon) {
      selectedTabIndex = id;
      SettingsFragment fragment = new SettingsFragment();
      fragment.listener = new DashboardActionListener(this);
      showFragment(fragment, "SETTINGS_FRAGMENT_TAG");
    }
    return true;
  }

  @Override
  public final void onBackPressed() {
    // Back ends the activity and removes its task instead of popping fragments; showFragment never
    // adds back stack entries.
    finishAndRemoveTask();
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent comes first so handleDeepLinkIntent reads the new intent rather than the one that
    // started the activity.
    setIntent(intent);
    handleDeepLinkIntent();
  }

  public final void handleDeepLinkIntent() {
    Intent deepLinkIntent = getIntent();
    // Only a present, non-empty DeepLinkQrData extra starts the login flow.
    if (deepLinkIntent.hasExtra("DeepLinkQrData")) {
      String deepLinkQrData = deepLinkIntent.getStringExtra("DeepLinkQrData");
      if (!TextUtils.isEmpty(deepLinkQrData)) {
        handleQrScanResultForLogin(deepLinkQrData);
      }
    }
  }

  /**
   * For any flag other than 9000 a credential is required: its domain, username and the whole
   * Parcelable credential are added, and a null credential logs and returns without launching.
   */
  public final void startScanActivity(int flag, Credential credential) {
    Intent intent = new Intent(this, QRCodeActivity.class);
    intent.putExtra("qr", flag);
    if (flag != 9000) {
      if (credential == null) {
        Timber.e("startScanActivity() Invalid flag value or credential is null - flag:" + flag);
        return;
      }
      intent.putExtra("domain", credential.getDomain());
      intent.putExtra("username", credential.username);
      intent.putExtra("credentials", credential);
    }
    if (scanLauncher != null) {
      scanLauncher.launch(intent);
    }
  }

  /**
   * Parses the raw QR text as a URI, queues a GET of the connection URL, and hands the response to
   * QrLoginResponseHandler together with the anonymous callback built below.
   */
  public final void handleQrScanResultForLogin(String qrRawData) {
    Timber.i("handleQrScanResultForLogin() - " + qrRawData);
    QrLoginManager qrLoginManager = QrLoginManager.INSTANCE;
    QrLoginHandler callback = new QrLoginHandler() {
      @Override
      public void onSiteInfoReceived(
          QrLoginManager.SiteInfo siteInfo,
          String siteDomain,
          String publicKey,
          int mpmType) {
        // Find CredentialInfo from saved CredentialList using domain
        // 1. Find Completely matched domain
        List<Credential> credentialList = PasswordRepository.getInstance().getAllEntries();

        // Both sides are lower-cased, so Example.COM matches example.com; the first exact match in
        // repository order wins, and only when there is none is QrLoginManager.isSameHost tried,
        // again taking the first hit.
        String siteDomainToLowercase = siteDomain.toLowerCase();
        Credential selectedCredential =
            credentialList
                .stream()
                .filter(
                    credentialInfo ->
                        credentialInfo
                            .getDomain()
                            .toLowerCase()
                            .equals(siteDomainToLowercase))
                .findFirst()
                .orElse(null);

        // 2. If not find partially matched domain
        if (selectedCredential == null) {
          selectedCredential =
              credentialList
                  .stream()
                  .filter(
                      credentialInfo ->
                          QrLoginManager.isSameHost(
                              credentialInfo.getDomain().toLowerCase(),
                              siteDomainToLowercase))
                  .findFirst()
                  .orElse(null);
        }

        // Show NotFound Credentials Dialog - No credentials for input domain
        if (selectedCredential == null) {
          // No match: the dialog gets the site domain, and its save handler carries the site info,
          // public key and mpmType of this login.
          NotFoundCredentialsDialog dialog = new NotFoundCredentialsDialog();
          Bundle bundle = new Bundle();
          bundle.putString("siteDomain", siteDomain);
          dialog.setArguments(bundle);
          dialog.listener = new DashboardSaveHandler(dialog, siteDomain, siteInfo, publicKey, mpmType);
          dialog.show(DashboardActivity.this.getSupportFragmentManager(), "DELETE_CREDENTIALS_TAG");
        } else {
          FoundCredentialsDialog dialog = new FoundCredentialsDialog();
          Bundle bundle = new Bundle();
          bundle.putParcelable("credentials", selectedCredential);
          dialog.setArguments(bundle);
          // Match: the dialog gets the credential, and SendRequest holds the site info, key and
          // mpmType, the same values sendEncryptedCredentials takes besides the credential.
          dialog.listener =
              new SendRequest(this, siteInfo, publicKey, mpmType);
          dialog.show(DashboardActivity.this.getSupportFragmentManager(), "DELETE_CREDENTIALS_TAG");
        }
      }

      @Override
      public void onLoginError(String reason) {
        // reason may be null, since the invalid-QR branch below passes null.
        ConfirmDialogHelper.showConfirmDialog(
            DashboardActivity.this,
            reason,
            getString(R.string.popup_button_ok),
            NoOpCallback.CONFIRM_INSTANCE
        );
      }
    };

    Timber.d("parseQrData() uri - %s", qrRawData);
    Uri uri = Uri.parse(qrRawData);
    String host = uri.getHost();
    int port = uri.getPort();
    String token = uri.getQueryParameter("d");
    Timber.d("parseQrData() host - [%s]", host != null ? host : "null");
    Timber.d("parseQrData() port - [%d]", port);
    Timber.d("parseQrData() token - [%s]", token != null ? token : "null");
    QrLoginManager.SiteInfo siteInfo;
    if (host != null && !host.isEmpty() && port > 0 && token != null && !token.isEmpty()) {
      siteInfo = new QrLoginManager.SiteInfo(host, port, token);
    } else {
      Timber.e("parseQrData() - required field is not parsed");
      siteInfo = null;
    }
    if (siteInfo != null) {
      Timber.d("makeUriForGettingPublicKey() QrData - %s", siteInfo);
      String url = String.format(Locale.KOREA, "https://%s:%d/mpm/conn/%s",
          siteInfo.host, Integer.valueOf(siteInfo.port), siteInfo.token);
      try {
        // Both Volley listeners wrap this handler, so success and error reach the callback through
        // it.
        QrLoginResponseHandler handler = new QrLoginResponseHandler(callback, siteInfo);
        if (HttpHelper.requestQueue == null) {
          throw new Exception("RequestQueue is null");
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
            new ResultListener(handler, 0), new ResultListener(handler, 0));
        HttpHelper.requestQueue.add(request);
      } catch (Throwable e) {
        Timber.w("requestPublicKey() - Exception during getting public key - %s", e.getLocalizedMessage());
        // Any failure while building or queuing the request is reported as a generic server error,
        // with the text read through QrLoginManager's context.
        callback.onLoginError(qrLoginManager.context.getString(R.string.server_error_unknown));
      }
    } else {
      Timber.w("requestPublicKey() - Invalid QR Data - %s", qrRawData);
      callback.onLoginError(null);
    }
  }

  public final void showCredentialList() {
    // Each call builds a new list fragment with a fresh action listener.
    PasswordListFragment fragment = new PasswordListFragment();
    fragment.actionListener = new FragmentListener() {
      @Override
      public void onAddClicked() {
        AddCredentialsDialog dialog = new AddCredentialsDialog();
        // Add from the list uses SaveResultCallback, while the bottom-bar add item uses
        // CredentialSaveListener plus a dismiss listener.
        dialog.saveListener = new SaveResultCallback(DashboardActivity.this, dialog);
        dialog.show(DashboardActivity.this.getSupportFragmentManager(), "ADD_CREDENTIALS_TAG");
      }

      @Override
      public void onEditClicked(Credential credential) {
        AddCredentialsDialog dialog = new AddCredentialsDialog();
        Bundle args = new Bundle();
        // Edit reuses AddCredentialsDialog, passing the credential as the credentials argument and
        // wiring a host and dashboard callback instead of a save listener.
        args.putParcelable("credentials", credential);
        dialog.setArguments(args);
        dialog.host = new CredentialDialogHost(DashboardActivity.this, dialog, 1);
        dialog.dashboardCallback = new DashboardMenuListener(DashboardActivity.this);
        dialog.show(DashboardActivity.this.getSupportFragmentManager(), "ADD_CREDENTIALS_TAG");
      }
    };

    showFragment(fragment, "LIST_FRAGMENT_TAG");
  }

  public final void showFragment(Fragment fragment, String tag) {
    // commit is asynchronous and throws IllegalStateException once state has been saved, so this
    // must be called before onSaveInstanceState.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.rootContainer, fragment, tag)
        .commit();
  }

  public final void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  public final void showOtpSeedDialog(Credential credentials) {
    OtpSeedKeyDialog dialog = new OtpSeedKeyDialog();
    Bundle args = new Bundle();
    // Passing the credential as an argument keeps it available if the dialog is recreated.
    args.putParcelable("credentials", credentials);
    dialog.setArguments(args);
    dialog.listener = new RecordDeleteCallback(this, dialog);
    dialog.show(getSupportFragmentManager(), "OTP_SEED_KEY_TAG");
  }
  /** Holds the dashboard for the auto-lock authentication request (DispatchRunnable kind 0). */
  public static final class AuthRequestHandler {
    public final DashboardActivity activity;

    public AuthRequestHandler(DashboardActivity activity) {
      this.activity = activity;
    }
  }

  /** Receives the site info of a QR login, or its error (QrLoginResponseHandler). */
  public abstract class QrLoginHandler implements QrLoginManager.QrLoginCallback {
    /**
     * Captures the dashboard explicitly so nested handlers can reach it.
     */
    public final DashboardActivity activity = DashboardActivity.this;

    public abstract void onSiteInfoReceived(
        QrLoginManager.SiteInfo siteInfo, String siteDomain, String publicKey, int mpmType);

    public abstract void onLoginError(String reason);

    /** Save listener of NotFoundCredentialsDialog for the site being logged into. */
    public final class DashboardSaveHandler implements NotFoundCredentialsDialog.SaveListener {
      /**
       * Links back to the QrLoginHandler that created this save handler; the other fields are
       * fixed at construction.
       */
      public final QrLoginHandler parent = QrLoginHandler.this;
      public final NotFoundCredentialsDialog dialog;
      public final String siteDomain;
      public final QrLoginManager.SiteInfo siteInfo;
      public final String publicKey;
      public final int mpmType;

      public DashboardSaveHandler(NotFoundCredentialsDialog dialog, String siteDomain,
          QrLoginManager.SiteInfo siteInfo, String publicKey, int mpmType) {
        this.dialog = dialog;
        this.siteDomain = siteDomain;
        this.siteInfo = siteInfo;
        this.publicKey = publicKey;
        this.mpmType = mpmType;
      }
    }
  }

  /** Actions of the credential list (PasswordListFragment). */
  public abstract class FragmentListener implements PasswordListFragment.ActionListener {
    public final DashboardActivity getActivity() {
      return DashboardActivity.this;
    }

    public abstract void onAddClicked();

    public abstract void onEditClicked(Credential credential);
  }
}
