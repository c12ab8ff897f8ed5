/*
 * Stand-in for the code-scanner library's CodeScanner (not served): the camera is a device, so
 * this opens android.hardware.Camera, takes its NV21 preview frames and hands each one to the
 * app's decoder thread (Decoder) as a DecodeTask.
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
    public static final class DecoderStateListener implements Decoder.StateListener {
        public final CodeScanner scanner;

        DecoderStateListener(CodeScanner scanner) {
            this.scanner = scanner;
        }
    }

    public final Object initializeLock = new Object();
    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    // scan mode: 1 single (stop after a result), 2 continuous, 3 preview only
    public volatile int scanMode = 1;
    public volatile ActivityResultDispatcher decodeCallback;
    public volatile DecoderHolder decoderHolder;
    public volatile boolean initialized;
    // preview stopped after a single scan
    public volatile boolean stoppedPreview;
    public final Runnable stopPreviewRunnable = this::stopPreview;

    public final Context context;
    public final CodeScannerView view;
    public Camera camera;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    /** Starts the preview, opening the camera and the decoder on first use. */
    public void startPreview() {
        synchronized (initializeLock) {
            if (!initialized) {
                camera = Camera.open();
                Decoder decoder = new Decoder(new DecoderStateListener(this), (thread, error) -> { },
                        Collections.singletonList(BarcodeFormat.QR_CODE), decodeCallback);
                decoderHolder = new DecoderHolder(decoder);
                decoder.decoderThread.start();
                initialized = true;
            }
            stoppedPreview = false;
            final Decoder decoder = decoderHolder.decoder;
            camera.setPreviewCallback((data, cam) -> {
                if (stoppedPreview || data == null) {
                    return;
                }
                Camera.Size size = cam.getParameters().getPreviewSize();
                synchronized (decoder.taskLock) {
                    decoder.task = new DecodeTask(data, size.width, size.height);
                    decoder.taskLock.notify();
                }
            });
            camera.startPreview();
        }
    }

    public void stopPreview() {
        synchronized (initializeLock) {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
        }
    }

    /** Releases the camera and stops the decoder. */
    public void releaseResources() {
        synchronized (initializeLock) {
            if (!initialized) {
                return;
            }
            stopPreview();
            camera.release();
            camera = null;
            decoderHolder.decoder.decoderThread.interrupt();
            decoderHolder = null;
            initialized = false;
        }
    }
}
