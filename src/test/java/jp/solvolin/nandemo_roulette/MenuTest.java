/*
 * Checks the first launch, which seeds seven preset items and sets the first preference to NO. It
 * also checks the three menu buttons and the about screen's texts.
 */
package jp.solvolin.nandemo_roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

/** The first launch, the main menu and the about screen. */
public class MenuTest extends AppTest {

    @Test
    public void presetsAreSeededOnTheFirstLaunchOnly() {
        launch();
        assertEquals(Arrays.asList("カレー", "ラーメン", "寿司", "パスタ", "中華", "ハンバーガー", "牛丼"), names("プリセット"));
        assertEquals("NO", pref("first"));

        // A second launch adds no presets again, so the count stays at 7.
        launch();
        assertEquals(7, names("プリセット").size());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity main = launch();
        // All three clicks come from one MainActivity; each records its own intent, which open
        // consumes in turn.
        assertTrue(open(main, R.id.button1) instanceof RouletteActivity);
        assertTrue(open(main, R.id.button2) instanceof SettingActivity);
        assertTrue(open(main, R.id.button3) instanceof AboutActivity);
    }

    @Test
    public void aboutScreenShowsTheAboutText() {
        AboutActivity about = (AboutActivity) open(launch(), R.id.button3);
        assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.about_detail)).getText().toString());
        assertEquals(about.getString(R.string.about_copy), ((TextView) about.findViewById(R.id.about_copy)).getText().toString());
    }
}
