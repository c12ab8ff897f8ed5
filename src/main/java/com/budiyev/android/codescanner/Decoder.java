/*
 * Decodes barcodes on one background thread. Producers place a DecodeTask in the volatile task
 * field, and the thread takes it under taskLock. It decodes the task with a MultiFormatReader
 * limited to the given formats and hands any result to the callback. A numeric state records each
 * stage of the loop. setState looks at the owning CodeScanner's scan mode to decide whether a
 * result is delivered and whether the preview stops. The constructor configures the thread but
 * does not start it.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.eldelix.activities.ActivityResultDispatcher;

import java.util.EnumMap;
import java.util.List;


public final class Decoder {

    public final Object taskLock = new Object();

    public final MultiFormatReader reader = new MultiFormatReader();

    public final EnumMap<DecodeHintType, Object> hints;

    public final StateListener stateListener;

    public volatile DecodeTask task;

    public volatile ActivityResultDispatcher decodeCallback;

    public volatile int state;

    public final DecoderThread decoderThread = new DecoderThread();

    public interface StateListener {
    }

    public final class DecoderThread extends Thread {

        public DecoderThread() {
            super("cs-decoder");
        }

        @Override
        public final void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                // Each pass of the loop resets to state 2 before waiting, including after a frame
                // where nothing was found.
                Decoder.setState(Decoder.this, 2);
                Result result;
                try {
                    DecodeTask task;
                    // Wait until a task has been posted, then take it
                    while (true) {
                        synchronized (Decoder.this.taskLock) {
                            task = Decoder.this.task;
                            if (task != null) {
                                // Clearing the field while holding the lock consumes the task, so
                                // a posted task is taken at most once.
                                Decoder.this.task = null;
                                break;
                            }
                            try {
                                // wait releases taskLock while blocked. An interrupt during the
                                // wait sets state 5 and ends the thread for good.
                                Decoder.this.taskLock.wait();
                            } catch (InterruptedException e) {
                                Decoder.setState(Decoder.this, 5);
                                return;
                            }
                        }
                    }
                    Decoder.setState(Decoder.this, 3);
                    result = task.decode(Decoder.this.reader);
                } catch (ReaderException ignored) {
                    // Only ReaderException is caught, meaning no code was found in this frame; the
                    // loop goes back to waiting. Other exceptions end the thread and reach the
                    // handler set in the constructor.
                    continue;
                }
                if (result != null) {
                    // Drops any task posted while this one was decoding, so a frame queued before
                    // the result arrived is not decoded.
                    Decoder.this.task = null;
                    // setState returns false in scan mode 3, which suppresses the callback. The
                    // volatile callback is read once into a local, so the null check and the call
                    // use the same object.
                    if (Decoder.setState(Decoder.this, 4)) {
                        ActivityResultDispatcher callback = Decoder.this.decodeCallback;
                        if (callback != null) {
                            callback.onDecoded(result);
                        }
                    }
                }
            }
        }
    }

    public Decoder(StateListener stateListener, Thread.UncaughtExceptionHandler uncaughtExceptionHandler, List<BarcodeFormat> possibleFormats, ActivityResultDispatcher callback) {
        // Lets decoding errors other than ReaderException surface through the caller's handler.
        this.decoderThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        this.hints = new EnumMap<>(DecodeHintType.class);
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
        this.reader.setHints(this.hints);
        this.decodeCallback = callback;
        this.stateListener = stateListener;
        this.state = 1;
    }

    // Stores the new state; for state 4 the scanner decides whether the result is delivered.
    public static boolean setState(Decoder decoder, int state) {
        decoder.state = state;
        // The cast requires the listener to be a CodeScanner.DecoderStateListener; any other
        // StateListener throws ClassCastException on the first state change.
        CodeScanner.DecoderStateListener scannerListener = (CodeScanner.DecoderStateListener) decoder.stateListener;

        boolean proceed = true;
        if (state == 4) {
            int mode = scannerListener.scanner.scanMode;
            if (mode == 3) {
                proceed = false;
            } else if (mode == 1) {
                // Runs on the decoder thread, so in scan mode 1 the flag is set here but the
                // preview stop is posted to the main thread.
                scannerListener.scanner.stoppedPreview = true;
                CodeScanner scanner = scannerListener.scanner;
                scanner.mainThreadHandler.post(scanner.stopPreviewRunnable);
            }
        }

        return proceed;
    }
}
