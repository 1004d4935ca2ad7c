/*
 * Drives the app's activities under Robolectric the way a device and its launcher would, and
 * reports each screen it reaches. launch resolves the launcher intent and hands it to start. start
 * builds the new activity, moves the previous one through pause, stop and, if it is finishing,
 * destroy, and then calls show. await and settle loop over step, which idles the main looper and
 * then either starts the next activity the app asked for or shows a newly opened dialog. The
 * fields current, screens and shownDialog are shared by all of these, and launch has to run before
 * any call that reads activity().
 */
package com.ixnolin.mobilebank.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the app under Robolectric: starts the launcher activity, starts the
 * activities the app asks for (pausing, stopping and destroying the ones it leaves), runs the main
 * looper, and shows each screen it reaches as its visible texts and, given a folder, a PNG.
 */
public final class Host {

    /**
     * May be null: show then still counts and draws each screen but prints nothing.
     */
    private final PrintStream out;
    /**
     * When null, no PNG is written. Otherwise the folder is created on the first drawing.
     */
    private final File pictures;
    /**
     * Controller of the foreground activity, which find, type, click and showAgain act on. It
     * stays null until a start with a component, and activity() returns null until then.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Running count of shown screens and dialogs, starting at 1. It prefixes each PNG name as two
     * digits: the third screen, named SignIn, is written as 03-SignIn.png.
     */
    private int screens;
    /**
     * Compared by identity, so the same open dialog is shown once however many steps see it.
     */
    private Dialog shownDialog;

    /** Texts go to out (null: nowhere); PNGs to the folder pictures (null: none). */
    public Host(PrintStream out, File pictures) {
        this.out = out;
        this.pictures = pictures;
    }

    /** Starts the app the way a launcher does: the MAIN/LAUNCHER activity of its package. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no activity in the manifest is marked
        // MAIN/LAUNCHER.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null)
            throw new IllegalStateException("the manifest names no launcher activity");
        start(intent);
        return activity();
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }

    /**
     * Runs the main looper and follows the started activities until the current one's class has
     * one of the simple names given, or the time is up; returns the activity then current.
     */
    public Activity await(long millis, String... simpleNames) throws Exception {
        // The deadline is fixed once. The class check comes before the time check, so an activity
        // that already matches returns at once without stepping.
        long end = System.currentTimeMillis() + millis;
        // Matching is by simple name only, so same-named classes in different packages both match.
        while (!Arrays.asList(simpleNames).contains(activity().getClass().getSimpleName())
                && System.currentTimeMillis() < end) {
            step();
        }
        // At the deadline this may be none of the names given; callers compare it themselves.
        return activity();
    }

    /** Runs the main looper and follows the started activities for the time given. */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Always runs out the full time, even when nothing changes, sleeping 20 ms per idle step.
        while (System.currentTimeMillis() < end)
            step();
    }

    /** Shows the current screen again, as it is now. */
    public void showAgain() throws IOException {
        // Counts as a new screen, so it gets the next number and a new PNG.
        show(activity().getClass().getSimpleName(), activity().getWindow().getDecorView());
    }

    private void step() throws Exception {
        // Idling first lets posted work run, and that work is what may start an activity or open a
        // dialog.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent is followed once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            start(next);
            // After a start there is no dialog check or sleep, so a chain of starts is followed
            // without delay.
            return;
        }
        showDialog();
        // The pause gives other threads, such as network replies, time to post work before the
        // next idle.
        Thread.sleep(20);
    }

    /** Gives text to the field with the id name, or to the first edit text inside it, as typing does. */
    public void type(String idName, String text) {
        View field = find(idName);
        // The id may name a wrapper layout, so its first EditText is taken, searched depth first.
        EditText edit = field instanceof EditText ? (EditText) field : firstEditText(field);
        if (edit == null)
            throw new IllegalStateException("no text field in " + idName);
        // Focus comes before the text, as with real typing, so focus-change listeners run first.
        edit.requestFocus();
        edit.setText(text);
    }

    public void click(String idName) {
        find(idName).performClick();
    }

    public View find(String idName) {
        Activity activity = activity();
        // getIdentifier returns 0 for an unknown name, and findViewById is skipped then; both
        // cases end in the exception below.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null)
            throw new IllegalStateException(activity.getClass().getSimpleName() + " shows no " + idName);
        return view;
    }

    private void start(Intent intent) throws Exception {
        // No component means an implicit intent for another app. Only its action is printed,
        // current stays as it was, and no screen is counted.
        if (intent.getComponent() == null) {
            // Another app's screen (share, settings, a picker): not shown here.
            if (out != null)
                out.println("== (the app asks another app for " + intent.getAction() + ")");
            return;
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = current;
        // The previous activity is paused before the new one is set up and stopped after it, the
        // same order the platform uses when one activity starts another.
        if (previous != null)
            previous.pause();
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            // Only a finishing activity is destroyed. Others are left stopped and are no longer
            // tracked, since current now points at the new one.
            if (previous.get().isFinishing())
                previous.destroy();
        }
        // Idling again lets the new screen's posted work, such as layout and first data, appear
        // before it is shown.
        ShadowLooper.idleMainLooper();
        show(current.get().getClass().getSimpleName(), current.get().getWindow().getDecorView());
    }

    /** A dialog the app opens over the screen (a message box) is shown once, like a screen. */
    private void showDialog() throws IOException {
        // getLatestDialog gives only the most recent dialog, so one opened and replaced between
        // two steps is never shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            show(activity().getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        }
    }

    private void show(String name, View root) throws IOException {
        // The count goes up even when nothing is printed or drawn, so numbers in the text and the
        // PNG names stay in step.
        screens++;
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String picture = "";
        // A root that has not been laid out has zero size: no picture is drawn, picture stays
        // empty and the header line carries no path.
        if (pictures != null && root.getWidth() > 0 && root.getHeight() > 0) {
            pictures.mkdirs();
            File file = new File(pictures, String.format("%02d-%s.png", screens, name));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The bitmap is filled with white first, so see-through parts of the window come out
            // white instead of transparent.
            bitmap.eraseColor(Color.WHITE);
            root.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            picture = "  " + file.getPath();
        }
        if (out != null) {
            out.println("== screen " + screens + ": " + name + picture);
            for (String text : texts)
                out.println("   " + text.replace("\n", "\n   "));
        }
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A password field prints one star per character: a 4-character entry prints **** and
            // never the text itself.
            if (text.getText().length() > 0 && text.getTransformationMethod() instanceof PasswordTransformationMethod)
                texts.add(new String(new char[text.getText().length()]).replace('\0', '*'));
            else if (text.getText().length() > 0)
                texts.add(text.getText().toString());
            else if (text instanceof EditText && text.getHint() != null && text.getHint().length() > 0)
                texts.add("[" + text.getHint() + "]");
        }
        // Children are visited in index order, so texts come out in the order of the view tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /**
     * Pre-order, depth-first search. It returns the view itself when it is an EditText, and null
     * when the subtree holds none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
