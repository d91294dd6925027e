/*
 * Checks that AlertManager builds its dialog from resource ids or plain strings and hands button
 * clicks to the listener. It also checks that clear throws away both the built dialog and the
 * listener, so the next show builds a new dialog.
 */
package jp.solvolin.nandemo_roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notices. */
public class AlertManagerTest extends AppTest {

    /**
     * Starts at 0 in each test, since JUnit makes a new instance per test, and is set to the which
     * value the listener receives.
     */
    private int clicked;

    @Test
    public void noticeShowsTitleMessageAndButtonsFromResourceIds() {
        MainActivity main = launch();
        AlertManager manager = new AlertManager(main, R.string.title_activity_about, R.string.about);
        manager.setListener((dialog, which) -> clicked = which);
        manager.setPositiveButton(R.string.editOn);
        manager.setNegativeButton(R.string.editOff);
        manager.show();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.title_activity_about), shadowOf(dialog).getTitle().toString());
        assertEquals(main.getString(R.string.about), shadowOf(dialog).getMessage().toString());
        assertEquals(main.getString(R.string.editOn), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's callback runs on the main looper, so the looper has to be idled before
        // clicked is read.
        idle();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked);
    }

    @Test
    public void clearDropsTheBuiltDialogAndTheListener() {
        AlertManager manager = new AlertManager(launch(), "確認", "一つ目");
        manager.setListener((dialog, which) -> clicked = which);
        manager.show();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        manager.clear();
        manager.setMessage("二つ目");
        manager.setPositiveButton("OK");
        manager.show();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertEquals("二つ目", shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A value of 0 shows the listener was dropped; had it been kept, clicked would hold
        // BUTTON_POSITIVE, which is -1.
        assertEquals(0, clicked);
    }
}
