/*
 * Each screen is drawn off-screen with native graphics and saved, the test checks that both files
 * have content, and it checks that the PIN screen opens in registration mode.
 */
package com.eldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.eldelix.activities.PinCodeInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the launcher activity that the manifest names, as Android
 * does, goes through the splash to the PIN screen and saves a screenshot of each under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest extends AppTest {

    @Test
    public void startShowsSplashThenPinRegistration() throws Exception {
        // The activity class is taken from the package manager's launch intent rather than named
        // here, so the test follows whatever the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
            (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(screenshot(splash, "01-splash.png").length() > 0);

        // idle(1000) must come first: by then the splash is expected to have started
        // PinCodeInputActivity for a result.
        idle(1000);
        PinCodeInputActivity pin = startForResult(splash, PinCodeInputActivity.class).get();
        TextView title = pin.findViewById(R.id.tv_title);
        assertEquals(pin.getString(R.string.pin_reg_title1), title.getText().toString());
        assertTrue(screenshot(pin, "02-pin-registration.png").length() > 0);
    }

    /**
     * The decor view is measured and laid out at exactly 480x800 and drawn into a bitmap of that
     * size. The bitmap is written as PNG to target/screens, relative to the working directory,
     * replacing any file of that name; the quality of 100 has no effect for PNG. The file is
     * returned so callers can check its length.
     */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        return file;
    }
}
