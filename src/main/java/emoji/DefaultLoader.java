/*
 * Runs an emoji2 configuration's own metadata loader and wraps the caller's callback so this
 * object's single-thread executor is shut down once loading ends, whether it succeeded or failed.
 * load reaches the non-public loader getter by reflection and passes it a forwarding callback.
 * shutdown can also be called on its own.
 */
package emoji;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the default emoji configuration's metadata on a background executor, which is stopped
 * once the load has ended either way.
 */
public final class DefaultLoader {

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DefaultLoader(Context context) {
        // Keeps only the application context, so the loader holds no activity.
        this.context = context.getApplicationContext();
    }

    /** Starts the configuration's own metadata loader, which emoji2 keeps protected. */
    public void load(EmojiCompat.Config config, EmojiCompat.MetadataRepoLoaderCallback callback)
            throws ReflectiveOperationException {
        Method getter = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
        // Needed because the getter is not public. A missing method or a failed invocation
        // propagates to the caller as ReflectiveOperationException.
        getter.setAccessible(true);
        ((EmojiCompat.MetadataRepoLoader) getter.invoke(config)).load(
                new EmojiCompat.MetadataRepoLoaderCallback() {
                    @Override
                    public void onLoaded(androidx.emoji2.text.MetadataRepo metadataRepo) {
                        try {
                            callback.onLoaded(metadataRepo);
                        } finally {
                            // finally makes sure the executor stops even when the caller's
                            // onLoaded throws; onFailed below does the same.
                            shutdown();
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        try {
                            callback.onFailed(throwable);
                        } finally {
                            shutdown();
                        }
                    }
                });
    }

    public void shutdown() {
        executor.shutdown();
    }
}
