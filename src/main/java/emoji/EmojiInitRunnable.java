/*
 * Builds the default EmojiCompat configuration for a DefaultLoader, sets the given Handler on its
 * font request and asks the loader to load with the given callback. If no configuration can be
 * created, or any step throws, the callback's onFailed gets the error and the loader is shut down.
 */
package emoji;

import android.os.Handler;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

public final class EmojiInitRunnable implements Runnable {
    public final EmojiCompat.MetadataRepoLoaderCallback loaderCallback;
    public final Handler handler;
    public final DefaultLoader initializer;

    public EmojiInitRunnable(DefaultLoader initializer, EmojiCompat.MetadataRepoLoaderCallback loaderCallback,
            Handler handler) {
        this.initializer = initializer;
        this.loaderCallback = loaderCallback;
        this.handler = handler;
    }

    @Override
    public final void run() {
        try {
            // DefaultEmojiCompatConfig.create returns null when it finds no emoji font provider on
            // the device, which leads to the exception below.
            EmojiCompat.Config config = DefaultEmojiCompatConfig.create(initializer.context);
            if (config != null) {
                // The cast assumes the default config is font-request based; a ClassCastException
                // here is caught and reported like any other failure.
                FontRequestEmojiCompatConfig fontProvider = (FontRequestEmojiCompatConfig) config;
                synchronized (fontProvider) {
                    fontProvider.setHandler(handler);
                }

                initializer.load(config, loaderCallback);
                // Returning here skips the failure path below.
                return;
            }

            throw new RuntimeException("EmojiCompat font provider not available on this device.");
        } catch (Throwable error) {
            loaderCallback.onFailed(error);
            initializer.shutdown();
        }
    }
}
