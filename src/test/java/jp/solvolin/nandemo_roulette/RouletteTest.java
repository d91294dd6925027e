/*
 * Drives the roulette screen through full spins, one click to start and one to stop, advancing the
 * main looper's clock to let the timed steps run. At each step it checks the toggle's state and
 * background, and at the end it checks that the shown result is in the category and is the row in
 * the middle of the slot. Other tests cover a category with no items, swallowed key and touch
 * input, sounds that play only with music on, and choosing a category from the roulette screen.
 * Private fields are read by name through reflection, so renaming them breaks these tests.
 */
package jp.solvolin.nandemo_roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The spin, its sounds and the choice of category. */
public class RouletteTest extends AppTest {

    @Test
    public void spinStopsOnTheItemInTheMiddleOfTheSlot() {
        RouletteActivity roulette = (RouletteActivity) open(launch(), R.id.button1);
        ToggleButton toggle = roulette.findViewById(R.id.toggle);
        View categoryButton = roulette.findViewById(R.id.categoryButton);
        assertEquals("プリセット", text(roulette));
        assertBackground(R.drawable.roulette_button1, toggle);

        // the second and third spins start from where the one before stopped
        for (int spin = 0; spin < 3; spin++) {
            toggle.performClick();
            // Runs only the next queued task, so the state right after the click is checked before
            // any timed step.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertFalse(toggle.isEnabled());
            assertFalse(categoryButton.isEnabled());
            assertBackground(R.drawable.stop_button2, toggle);

            // After 5 seconds of looper time the stop button is enabled; the stop then takes up to
            // 10 more seconds to settle.
            wait(5);
            assertTrue(toggle.isEnabled());
            assertBackground(R.drawable.stop_button1, toggle);

            toggle.performClick();
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertFalse(toggle.isEnabled());
            assertBackground(R.drawable.stop_button2, toggle);

            wait(10);
            assertTrue(toggle.isEnabled());
            assertTrue(categoryButton.isEnabled());
            assertBackground(R.drawable.replay_button1, toggle);
            assertEquals(middleOfSlot(roulette), text(roulette));
            assertTrue(names("プリセット").contains(text(roulette)));
        }
    }

    @Test
    public void categoryWithoutItemsOpensWithTheToggleOff() {
        MainActivity main = launch();
        // No row has category 和食, so the roulette opens on a category with nothing to spin.
        main.getSharedPreferences("CATEGORY", Context.MODE_PRIVATE).edit().putString("select", "和食").commit();
        RouletteActivity roulette = (RouletteActivity) open(main, R.id.button1);
        assertEquals("和食", text(roulette));
        assertFalse(roulette.findViewById(R.id.toggle).isEnabled());
    }

    @Test
    public void dpadKeysAndTouchesOnTheListAreSwallowed() {
        RouletteActivity roulette = (RouletteActivity) open(launch(), R.id.button1);
        ToggleButton toggle = roulette.findViewById(R.id.toggle);
        toggle.requestFocus();
        roulette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        roulette.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // DPAD center on a focused button would normally click it; the toggle staying unchecked
        // shows the key was consumed.
        assertFalse(toggle.isChecked());

        ListView list = roulette.findViewById(R.id.listView1);
        View first = row(list, 0);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f, 0));
        // One second is far past the press delay, so a list that took the touch would show the row
        // as pressed.
        wait(1);
        assertFalse(first.isPressed());
    }

    @Test
    public void soundsPlayOnlyWithMusicOn() {
        MainActivity main = launch();
        RouletteActivity quiet = (RouletteActivity) open(main, R.id.button1);
        spin(quiet);
        assertFalse(bgm(quiet).isPlaying());
        for (int sound : new int[] { R.raw.slot, R.raw.count, R.raw.tada }) {
            assertFalse(played(quiet, sound));
        }

        // A roulette screen opened after the music pref is set to on plays the BGM, and plays it
        // in a loop.
        open(main, R.id.button2).findViewById(R.id.musicButton).performClick();
        assertEquals("on", pref("music"));
        RouletteActivity loud = (RouletteActivity) open(main, R.id.button1);
        assertTrue(bgm(loud).isPlaying());
        assertTrue(bgm(loud).isLooping());
        spin(loud);
        for (int sound : new int[] { R.raw.slot, R.raw.count, R.raw.tada }) {
            assertTrue(played(loud, sound));
        }
    }

    @Test
    public void chosenCategoryIsShownAndSpun() {
        MainActivity main = launch();
        save("天ぷら", "和食");
        save("蕎麦", "和食");
        main.findViewById(R.id.button1).performClick();
        ActivityController<? extends Activity> roulette = started(main);

        SettingCategory choice = (SettingCategory) open(roulette.get(), R.id.categoryButton);
        ListView list = choice.findViewById(R.id.itemListView);
        assertEquals(2, list.getCount());
        // The order of the category list is not assumed: japanese is the index of the 和食 row and 1
        // - japanese is that of プリセット.
        int japanese = ((Name) list.getItemAtPosition(0)).getCategory().equals("和食") ? 0 : 1;
        // Only the category now selected, プリセット, shows a check mark.
        assertNull(((CheckedTextView) row(list, japanese)).getCheckMarkDrawable());
        assertNotNull(((CheckedTextView) row(list, 1 - japanese)).getCheckMarkDrawable());
        list.performItemClick(row(list, japanese), japanese, japanese);
        assertEquals("和食", pref("select"));
        assertTrue(choice.isFinishing());

        // Pausing and resuming the kept controller makes the roulette show the newly selected
        // category.
        roulette.pause().resume();
        assertEquals("和食", text(roulette.get()));
        spin((RouletteActivity) roulette.get());
        assertTrue(names("和食").contains(text(roulette.get())));
    }

    private static void spin(RouletteActivity roulette) {
        ToggleButton toggle = roulette.findViewById(R.id.toggle);
        toggle.performClick();
        wait(5);
        toggle.performClick();
        wait(10);
    }

    private static void wait(int seconds) {
        // idleFor moves the looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity roulette) {
        return ((TextView) roulette.findViewById(R.id.textView1)).getText().toString();
    }

    private static void assertBackground(int drawable, View view) {
        // Compares the resource id that the background drawable was loaded from.
        assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    /** The name on the row that the slot shows in its middle, where the list's slide came to rest. */
    private static String middleOfSlot(RouletteActivity roulette) {
        ListView list = roulette.findViewById(R.id.listView1);
        View slot = roulette.findViewById(R.id.linearLayout1);
        Transformation rest = new Transformation();
        // A time far past the animation's end gives the transformation it comes to rest at.
        list.getAnimation().getTransformation(Long.MAX_VALUE / 4, rest);
        float[] matrix = new float[9];
        rest.getMatrix().getValues(matrix);
        // The translation is negative when the list slid up, so middle is the list offset under
        // the slot's centre: inner height 300 and translation -1250 give 150 + 1250 = 1400.
        float middle = (slot.getHeight() - slot.getPaddingTop() - slot.getPaddingBottom()) / 2f - matrix[Matrix.MTRANS_Y];
        int rowHeight = list.getChildAt(0).getHeight() + list.getDividerHeight();
        // Every row has the fixed height plus one divider, so with rows of 100 the offset 1400
        // lands on position 14; the cast truncates.
        return ((Name) list.getItemAtPosition((int) (middle / rowHeight))).getName();
    }

    private static MediaPlayer bgm(RouletteActivity roulette) {
        return ReflectionHelpers.getField(roulette, "mediaPlayer");
    }

    private static boolean played(RouletteActivity roulette, int sound) {
        return shadowOf((SoundPool) ReflectionHelpers.getField(roulette, "soundpool")).wasResourcePlayed(sound);
    }
}
