/*
 * Stand-in for the code-scanner library's CodeScanner (not served): the camera is a device, so
 * this opens android.hardware.Camera, takes its NV21 preview frames and hands each one to the
 * app's decoder thread (b_2) as a DecodeTask. Field and method names are the ones the app uses.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.eldelix.activities.ActivityResultDispatcher;
import com.google.zxing.BarcodeFormat;

import java.util.Collections;

public final class CodeScanner {

    /** Decoder listener: lets the decoder ask its scanner whether to deliver a result. */
    public static final class a_3 implements b_2.b_3 {
        public final CodeScanner this$0;

        a_3(CodeScanner scanner) {
            this.this$0 = scanner;
        }
    }

    // lock
    public final Object a = new Object();
    // handler on the main thread
    public final Handler c = new Handler(Looper.getMainLooper());
    // scan mode: 1 single (stop after a result), 2 continuous, 3 preview only
    public volatile int o = 1;
    // decode callback
    public volatile ActivityResultDispatcher q;
    // decoder
    public volatile DecoderHolder r;
    // initialized
    public volatile boolean t;
    // preview stopped after a single scan
    public volatile boolean u;
    // stops the preview after a single scan
    public final Runnable k = this::stopPreview;

    public final Context context;
    public final CodeScannerView view;
    public Camera camera;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    /** Starts the preview, opening the camera and the decoder on first use. */
    public void h() {
        synchronized (a) {
            if (!t) {
                camera = Camera.open();
                b_2 decoder = new b_2(new a_3(this), (thread, error) -> { },
                        Collections.singletonList(BarcodeFormat.QR_CODE), q);
                r = new DecoderHolder(decoder);
                decoder.b.start();
                t = true;
            }
            u = false;
            final b_2 decoder = r.decoder;
            camera.setPreviewCallback((data, cam) -> {
                if (u || data == null) {
                    return;
                }
                Camera.Size size = cam.getParameters().getPreviewSize();
                synchronized (decoder.e) {
                    decoder.g = new DecodeTask(data, size.width, size.height);
                    decoder.e.notify();
                }
            });
            camera.startPreview();
        }
    }

    public void stopPreview() {
        synchronized (a) {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
        }
    }

    /** Releases the camera and stops the decoder. */
    public void b() {
        synchronized (a) {
            if (!t) {
                return;
            }
            stopPreview();
            camera.release();
            camera = null;
            r.decoder.b.interrupt();
            r = null;
            t = false;
        }
    }
}
