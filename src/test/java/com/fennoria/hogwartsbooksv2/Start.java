/*
 * Runs the test class from a plain main method. The test finds the launcher activity the manifest
 * declares, builds it under Robolectric with its launch intent, drains the main looper and prints
 * the visible view tree depth-first, two spaces deeper per level.
 */
package com.fennoria.hogwartsbooksv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: under Robolectric as the Android host, launches the manifest's launcher activity on the
 * seeded stand-ins and prints the screen it shows.
 */
public class Start extends TestSupport {

    /**
     * Prints the trace of each failure, then exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Picasso, Glide and Robolectric threads keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and then
        // getComponent() throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        // Names only ids above 0x7f000000, the app package's range. Framework ids such as
        // android.R.id.content are printed without a name.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"";
            // Appends the hint in parentheses only when one is set.
            if (text.getHint() != null) line += " (" + text.getHint() + ")";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
