/*
 * Gives the test classes a launched MainActivity and a way to click through to the next screen as
 * the app starts it. It also has helpers that answer the latest dialog, find list rows, and read
 * or write the database and the CATEGORY preferences directly. Under Robolectric a click that
 * starts a screen only records an intent, so open and started build that screen from the recorded
 * intent. Dialog callbacks run on the main looper, so the helpers idle it before results are
 * checked.
 */
package jp.solvolin.nandemo_roulette;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the app started from its launcher activity, its screens opened as it opens them,
 * and its dialogs answered as a user answers them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void describeMedia() {
        // Gives every data source an empty MediaInfo, so any sound the app loads into a
        // MediaPlayer is accepted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    static MainActivity launch() {
        // Each call makes a fresh MainActivity; a later launch sees the database and preferences
        // that earlier ones left.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view and starts the screen that the click asked for. */
    static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return started(from).get();
    }

    static ActivityController<? extends Activity> started(Activity from) {
        // Takes the next recorded intent off the queue, so each started screen is built once; with
        // none recorded, intent is null and the lookup fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open dialog's input and confirms it. */
    static void enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        confirm();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void assertNotice(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    static View row(ListView list, int position) {
        idle();
        // Children are indexed from the first visible row: position 5 with row 3 at the top is
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row of a settings list that shows the text. */
    static View row(ListView list, String text) {
        idle();
        // Only laid-out children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.nameTextView)).getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tap(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    static void save(String name, String category) {
        DBAdapter dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication());
        dbAdapter.open();
        dbAdapter.saveName(name, category);
        dbAdapter.close();
    }

    /** The names stored under the category, in the database. */
    static List<String> names(String category) {
        DBAdapter dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication());
        dbAdapter.open();
        // With no ORDER BY the rows come back in the order SQLite returns them, which the tests
        // compare as insertion order.
        Cursor c = dbAdapter.db.rawQuery("SELECT name FROM names WHERE category = ?", new String[] { category });
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        dbAdapter.close();
        return names;
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CATEGORY", Context.MODE_PRIVATE).getString(key, null);
    }
}
