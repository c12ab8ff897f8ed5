/*
 * Stand-in for the code-scanner library's decode task (not served): one NV21 camera frame,
 * decoded with ZXing by the app's decoder thread.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public final class DecodeTask {

    public final byte[] data;
    public final int width;
    public final int height;

    public DecodeTask(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public Result decode(MultiFormatReader reader) throws ReaderException {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } finally {
            reader.reset();
        }
    }
}
