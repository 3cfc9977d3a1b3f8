package ru.belnotra.atlas.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import ru.belnotra.atlas.android.activities.GameLoaderActivity;

/**
 * The README's start: runs the app under Robolectric the way a device would. A runner, not a test:
 * surefire runs it only when named (-Dtest=StartApp) and it asserts nothing.
 * It starts the launcher, answers the consent dialog of a first start with -Dconsent=yes|no,
 * follows the intent the launcher sends to the game screen, prints which screen opened and saves a
 * PNG of its window to target/start.png. The app's settings are kept in target/start-state, so a
 * second start finds the consent and the last game as a device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIE-w731dp-h411dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /**
     * Kept between runs: copied into the app's shared_prefs before the start and back after a
     * screen opens.
     */
    private static final File STATE = new File("target/start-state");

    @Test
    public void start() throws Exception {
        // The data folder Robolectric creates for this package; shared_prefs inside it is where
        // the app's settings are written.
        File prefs = new File(RuntimeEnvironment.getTempDirectory()
                .createIfNotExists(BuildConfig.class.getPackage().getName() + "-dataDir").toFile(), "shared_prefs");
        // Copied before the launcher is built, so it reads the saved consent and last game. A
        // first run has no STATE and copies nothing.
        copy(STATE, prefs);

        Activity loader = Robolectric.buildActivity(GameLoaderActivity.class).setup().get();
        // 200 ms gives the launcher time to show its dialog.
        run(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Shown only on a start without saved consent; otherwise the launcher goes straight on.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            // Any value but "no", an unset property included, answers yes.
            boolean yes = !"no".equals(System.getProperty("consent", "yes"));
            System.out.println("Consent dialog shown; answered " + (yes ? "yes" : "no"));
            ((AlertDialog) dialog).getButton(yes ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
            run(200);
        }
        // Robolectric records the intent without starting it, so the screen is built by hand
        // below.
        Intent next = shadowOf(loader).getNextStartedActivity();
        if (next == null) {
            System.out.println("The launcher opened no screen");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(screen, next).setup().get();
        // 3 s lets the deal run before the picture is taken.
        run(3000);

        View root = game.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; the size comes from the configured
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + screen.getSimpleName() + "; picture: target/start.png");
        game.finish();
        // Only this path saves the state; returning early with no screen leaves STATE as it was.
        copy(prefs, STATE);
    }

    /** Lets the main looper and the game's own thread run for the given time. */
    private static void run(long millis) throws InterruptedException {
        // 50 ms of looper time per round, so 200 ms is four rounds.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        // listFiles gives null for a missing folder, as on a first run: nothing is copied.
        if (files == null) return;
        to.mkdirs();
        // A flat copy: only files directly in from, replacing same-named ones; files only in to
        // stay.
        for (File f : files)
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
