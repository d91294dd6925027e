/*
 * Checks the settings screen's list of categories. A tapped category opens its items, and a new
 * category needs a name that is not empty and not already used. A new category also opens when the
 * table is empty, and deleting categories moves the selection and stops at the last one. Each
 * category comes from the rows saved under it, so one saved row is enough to add a category.
 */
package jp.solvolin.nandemo_roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The category list, adding and deleting a category. */
public class SettingTest extends AppTest {

    @Test
    public void tappedCategoryOpensItsItems() {
        launch();
        save("天ぷら", "和食");
        SettingActivity setting = (SettingActivity) open(launch(), R.id.button2);
        ListView list = setting.findViewById(R.id.itemListView);
        // プリセット comes from the first launch and 和食 from the saved row; the second launch adds no
        // presets.
        assertEquals(2, list.getCount());

        tap(list, row(list, "和食"));
        SettingListActivity items = (SettingListActivity) started(setting).get();
        assertEquals("和食", ((TextView) items.findViewById(R.id.categoryEditText)).getText().toString());
        row((ListView) items.findViewById(R.id.itemListView), "天ぷら");
    }

    @Test
    public void newCategoryNeedsANameOfItsOwn() {
        SettingActivity setting = (SettingActivity) open(launch(), R.id.button2);
        View newButton = setting.findViewById(R.id.newButton);
        newButton.performClick();
        enter("");
        assertNotice("文字が入力されていません。");
        newButton.performClick();
        enter("プリセット");
        assertNotice("既に同じ名前の設定が存在しています。");
        // Refused names start no screen.
        assertNull(shadowOf(setting).getNextStartedActivity());

        newButton.performClick();
        enter("和食");
        SettingListActivity items = (SettingListActivity) started(setting).get();
        assertEquals("和食", ((TextView) items.findViewById(R.id.categoryEditText)).getText().toString());
    }

    @Test
    public void newCategoryOpensWhenEveryItemIsGone() {
        MainActivity main = launch();
        DBAdapter dbAdapter = new DBAdapter(main);
        dbAdapter.open();
        dbAdapter.db.delete("names", null, null);
        dbAdapter.close();
        SettingActivity setting = (SettingActivity) open(main, R.id.button2);
        setting.findViewById(R.id.newButton).performClick();
        enter("和食");
        // The new screen is given the name as its item extra.
        assertEquals("和食", shadowOf(setting).getNextStartedActivity().getStringExtra("item"));
    }

    @Test
    public void deletingTheSelectedCategorySelectsTheFirstLeftAndTheLastIsKept() {
        launch();
        save("天ぷら", "和食");
        save("オムライス", "洋食");
        save("ハンバーグ", "洋食");
        SettingActivity setting = (SettingActivity) open(launch(), R.id.button2);
        ListView list = setting.findViewById(R.id.itemListView);
        setting.findViewById(R.id.editButton).performClick();

        delete(list, "プリセット");
        assertTrue(names("プリセット").isEmpty());
        // Deleting the selected プリセット selects the first category left, 和食.
        assertEquals("和食", pref("select"));
        delete(list, "洋食");
        assertTrue(names("洋食").isEmpty());
        // Deleting a category that is not selected leaves the selection alone.
        assertEquals("和食", pref("select"));

        delete(list, "和食");
        // Deleting the last category is refused with a notice, and its row is kept.
        assertNotice("設定をすべて削除することはできません。");
        assertEquals(1, names("和食").size());
    }

    private static void delete(ListView list, String category) {
        View button = row(list, category).findViewById(R.id.btnDelete);
        // The delete button is visible once editButton has been pressed.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        confirm();
    }
}
