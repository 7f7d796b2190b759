/*
 * Runs one Robolectric test that opens an activity, chosen by the launch.activity system property,
 * with ServerRule in place. It waits until the visible texts stop changing, prints them together
 * with a showing dialog, the latest toast and the next started activity, then renders the window
 * to a PNG. main runs that test through JUnitCore so the class can be started as a program.
 */
package net.taltaria.ks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (mvn -q test-compile exec:exec@launch [-Dlaunch.activity=...]): starts
 * the server replacement in-process, opens the activity under Robolectric, lets its requests answer,
 * prints the texts shown and writes target/launch/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // Prints each failure's trace to stderr and exits with 1 if any test failed, 0 otherwise,
        // so the caller can tell.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void launch() throws Exception {
        // A name without a dot is taken as a class in the activity package: MainActivity becomes
        // net.taltaria.ks.activity.MainActivity.
        String name = System.getProperty("launch.activity", "MainActivity");
        if (!name.contains(".")) {
            name = "net.taltaria.ks.activity." + name;
        }
        // setup() takes the activity through create, start and resume, so it is on screen before
        // texts are read.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        // Settles for at most ten rounds and stops early when a round leaves the visible texts
        // unchanged; a screen still changing after ten rounds is printed as it then stands.
        for (int round = 0; round < 10; round++) {
            ServerRule.settle();
            List<String> now = texts(root);
            if (now.equals(texts)) {
                break;
            }
            texts = now;
        }

        System.out.println("== " + name);
        print(texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is printed, and only when it is showing and has some visible
        // text.
        if (dialog != null && dialog.isShowing() && !texts(dialog.getWindow().getDecorView()).isEmpty()) {
            System.out.println("== dialog");
            print(texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("== started: " + next.getComponent().getClassName());
        }

        // Sized from the decor view's laid-out size; the native graphics mode on the class is what
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/launch");
        dir.mkdirs();
        // Named after the activity's simple class name, so launching the same activity again
        // overwrites the file.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
    }

    private static void print(List<String> texts) {
        for (String text : texts) {
            System.out.println(text);
        }
    }

    /** Texts of the TextViews (and buttons) inside the screen, in view order. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or wholly off-screen views are skipped with all their children, so only visible
        // text is collected.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and the others trimmed; buttons are included because they
            // are TextViews.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
