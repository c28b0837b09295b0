/*
 * Walks the app's launch chain under Robolectric. It starts from the package's launcher intent,
 * builds and sets up each screen, and follows the activity that screen starts next, for at most
 * five screens. The window of the last screen reached is drawn into a bitmap and written out as a
 * PNG.
 */
package fensatec.myxteam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (tools/start.sh): the stand-in servers, then the LAUNCHER activity with the app's own
 * MyApplication as a phone starts it; follows the screens it opens, prints the one it reaches and draws it
 * into target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = null;
        // The loop stops after five screens or as soon as a screen starts nothing. The cap bounds
        // a chain of screens that keep forwarding to one another.
        for (int i = 0; i < 5 && intent != null; i++) {
            // asSubclass throws if the intent's component class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("[start] screen " + screen.getName());
            // Returns null when the screen started no activity, which ends the loop with this
            // screen as the one drawn.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Writes into the buildDir system property's directory, or into a relative "target"
        // directory when that property is unset.
        File png = new File(System.getProperty("buildDir", "target"), "start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect. The assert fails if
            // compress reports false.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("[start] reached " + activity.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }
}
