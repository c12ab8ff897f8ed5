/*
 * QR scanning screen that starts the CodeScanner once camera permission is held, either directly
 * in onCreate or after the permission request for code 9002 returns granted. Decoded codes go to
 * an ActivityResultDispatcher of kind 4, which hands them to the UI thread; this class itself
 * handles only the close and enter-manually buttons. The scan mode extra picks one of two overlay
 * frames. A layout listener repositions the two title texts around the scanner frame whenever the
 * scanner view changes size. codeScanner stays null until startScanner runs, so each lifecycle use
 * checks it first.
 */
package com.eldelix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.snackbar.Snackbar;
import com.eldelix.R;

import com.budiyev.android.codescanner.DecoderHolder;
import models.Credential;

public class QRCodeActivity extends AppCompatActivity implements View.OnClickListener {

    public CodeScanner codeScanner;
    public TextView emailText, usernameText;
    public Button enterManuallyButton;
    public Credential credentials;
    public ImageView closeScannerButton, closeMpmButton;
    public View mpmFrame, otpFrame;

    public int scanMode;
    public ScannerLayoutListener layoutChangeListener = new ScannerLayoutListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code);

        // Add listener to track Scanner View's layout change
        View scannerView = findViewById(R.id.scanner_view);
        // Registered before the first layout pass. That pass changes the size from zero, so the
        // titles are positioned once at startup as well as on later resizes.
        scannerView.addOnLayoutChangeListener(layoutChangeListener);

        emailText = findViewById(R.id.emailTV);
        usernameText = findViewById(R.id.usernameTV);


        // Camera Permission Rationale -->
        if (ContextCompat.checkSelfPermission(QRCodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // With permission already held the scanner starts now; otherwise it starts only from
            // onRequestPermissionsResult.
            startScanner();
            System.out.println("Camera Permission Granted . ");
        } else {
            // When a rationale is due, the snackbar stays until dismissed, and its OK action
            // requests the permission again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Camera access is required for QR code scanner.", Snackbar.LENGTH_INDEFINITE);
                CameraPermissionClickListener listener = new CameraPermissionClickListener(this);
                CharSequence text = "OK";
                snackbar.setAction(text, listener);

                snackbar.show();
            } else {
                // Permission is not granted and no need to display rationale
                Snackbar.make(findViewById(android.R.id.content), "Requesting camera permission. Required for QR code scanner.", Snackbar.LENGTH_SHORT).show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 9002 must match the filter in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 9002);
                }
            }
            System.out.println("Requesting Camera Permission ");
        }
        // <-- Camera Permission Rationale





        enterManuallyButton = findViewById(R.id.enterManuallyButton);
        enterManuallyButton.setOnClickListener(this);

        closeScannerButton = findViewById(R.id.closeScanner);
        closeScannerButton.setOnClickListener(this);
        closeMpmButton = findViewById(R.id.closeMPM);
        closeMpmButton.setOnClickListener(this);

        //Extract Intent data
        Intent intent = getIntent();
        // Only the default value 9000 shows mpmFrame. Any other value shows otpFrame, filled from
        // the domain, username and credentials extras.
        scanMode = intent.getIntExtra("qr", 9000);
        mpmFrame = findViewById(R.id.mpmFrame);
        otpFrame = findViewById(R.id.otpFrame);
        if (scanMode == 9000) {
            mpmFrame.setVisibility(View.VISIBLE);
            otpFrame.setVisibility(View.GONE);
        } else {
            String domain = intent.getStringExtra("domain");
            String username = intent.getStringExtra("username");
            // Null when the extra is absent, in which case enter manually returns a null
            // credentials extra.
            credentials = intent.getParcelableExtra("credentials");
            mpmFrame.setVisibility(View.GONE);
            otpFrame.setVisibility(View.VISIBLE);
            emailText.setText(domain);
            usernameText.setText(username);
        }
    }

    /**
     * Builds a new scanner on each call; it is called from onCreate or after permission is
     * granted.
     */
    public final void startScanner() {
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        codeScanner = new CodeScanner(this, scannerView);

        // Install the decode callback, also on an already initialized decoder
        ActivityResultDispatcher decodeCallback = new ActivityResultDispatcher(this, 4);
        synchronized (codeScanner.initializeLock) {
            codeScanner.decodeCallback = decodeCallback;
            if (codeScanner.initialized) {
                DecoderHolder decoderHolder = codeScanner.decoderHolder;
                if (decoderHolder != null) {
                    decoderHolder.decoder.decodeCallback = decodeCallback;
                }
            }
        }

        scannerView.setOnClickListener(new ActionClickListener(this, 4));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes return here, before the super call at the end.
        if (requestCode != 9002) {
            return;
        }
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(findViewById(android.R.id.content), "Camera permission was granted. Now you can scan QR code",
                    Snackbar.LENGTH_SHORT).show();

            startScanner();

        } else {
            Snackbar.make(findViewById(android.R.id.content), "Camera permission request was denied, Can't able to start QR scan",
                    Snackbar.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static so that ScannerLayoutListener can call it with the new scanner size. getFrameSize is
     * used as a fraction of the width, and the leftover height is split by the vertical bias.
     * Example: width 1000, height 1600, frame 0.75, bias 0.5, density 2 gives frame 750, leftover
     * 850, top 425, space 40, a top title margin of 425 − title height − 40, and a bottom title
     * margin of 425 + 750 + 80 = 1255.
     */
    public static void adjustTitleMargins(QRCodeActivity activity, final int scannerWidth, final int scannerHeight) {
        // Adjust top and bottom title margins
        CodeScannerView scannerView = activity.findViewById(R.id.scanner_view);
        int frameSize = (int) (scannerView.getFrameSize() * scannerWidth);
        final float macroSpace = scannerHeight - frameSize;
        final int topMargin = (int)(macroSpace * scannerView.getFrameVerticalBias());
        // 20 dp converted to pixels.
        final int space = (int) (20 *  activity.getResources().getDisplayMetrics().density);

        // adjust title top margin
        TextView tvTopTitle = activity.findViewById(R.id.tv_mode2_title_top);
        // Places the top title so its bottom edge sits one space above the frame's top edge.
        Integer marginTop = topMargin - tvTopTitle.getHeight() - space;
        FrameLayout.LayoutParams lpTop = (FrameLayout.LayoutParams) tvTopTitle.getLayoutParams();
        lpTop.topMargin = marginTop;
        tvTopTitle.setLayoutParams(lpTop);

        // adjust bottom text view top margin
        TextView tvBottomTitle = activity.findViewById(R.id.tv_mode2_title_bottom);
        // Places the bottom title two spaces below the frame's bottom edge.
        Integer marginTopBottom = topMargin + frameSize + space*2;
        FrameLayout.LayoutParams lpBottom = (FrameLayout.LayoutParams) tvBottomTitle.getLayoutParams();
        lpBottom.topMargin = marginTopBottom;
        tvBottomTitle.setLayoutParams(lpBottom);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Null until permission is granted and startScanner has run.
        if (codeScanner != null)
            codeScanner.startPreview();
    }

    @Override
    public final void onPause() {
        // Frees the camera on every pause; onResume starts the preview again.
        if (codeScanner != null)
            codeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Both close buttons finish without setting a result, so the caller receives
        // RESULT_CANCELED.
        if (v == closeScannerButton || v == closeMpmButton) {
            finish();
        } else if (v == enterManuallyButton) {
            Intent intent = new Intent();
            // Returns the credentials that came in with the launching intent, unchanged.
            intent.putExtra("credentials", credentials);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
