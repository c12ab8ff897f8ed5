package com.budiyev.android.codescanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.eldelix.activities.ActivityResultDispatcher;

import java.util.EnumMap;
import java.util.List;


public final class b_2 {

    public final Object e = new Object();

    public final MultiFormatReader a = new MultiFormatReader();

    public final EnumMap<DecodeHintType, Object> d;

    public final b_3 c;

    public volatile DecodeTask g;

    public volatile ActivityResultDispatcher decodeCallback;

    public volatile int h;

    public final a_2 b = new a_2();

    public interface b_3 {
    }

    public final class a_2 extends Thread {

        public a_2() {
            super("cs-decoder");
        }

        @Override
        public final void run() {
            android.os.Process.setThreadPriority(10);
            while (true) {
                b_2.a(b_2.this, 2);
                Result result;
                try {
                    DecodeTask task;
                    // Wait until a task has been posted, then take it
                    while (true) {
                        synchronized (b_2.this.e) {
                            task = b_2.this.g;
                            if (task != null) {
                                b_2.this.g = null;
                                break;
                            }
                            try {
                                b_2.this.e.wait();
                            } catch (InterruptedException e) {
                                b_2.a(b_2.this, 5);
                                return;
                            }
                        }
                    }
                    b_2.a(b_2.this, 3);
                    result = task.decode(b_2.this.a);
                } catch (ReaderException ignored) {
                    continue;
                }
                if (result != null) {
                    b_2.this.g = null;
                    if (b_2.a(b_2.this, 4)) {
                        ActivityResultDispatcher callback = b_2.this.decodeCallback;
                        if (callback != null) {
                            callback.onDecoded(result);
                        }
                    }
                }
            }
        }
    }

    public b_2(b_3 decoderListener, Thread.UncaughtExceptionHandler uncaughtExceptionHandler, List<BarcodeFormat> possibleFormats, ActivityResultDispatcher callback) {
        this.b.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        this.d = new EnumMap<>(DecodeHintType.class);
        this.d.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
        this.a.setHints(this.d);
        this.decodeCallback = callback;
        this.c = decoderListener;
        this.h = 1;
    }

    // Stores the new state; for state 4 the scanner decides whether the result is delivered.
    public static boolean a(b_2 decoder, int state) {
        decoder.h = state;
        CodeScanner.a_3 scannerListener = (CodeScanner.a_3) decoder.c;

        boolean proceed = true;
        if (state == 4) {
            int mode = scannerListener.this$0.o;
            if (mode == 3) {
                proceed = false;
            } else if (mode == 1) {
                scannerListener.this$0.u = true;
                CodeScanner scanner = scannerListener.this$0;
                scanner.c.post(scanner.k);
            }
        }

        return proceed;
    }
}
