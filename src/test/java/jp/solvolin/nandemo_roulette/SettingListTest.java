/*
 * Checks the screen that lists one category's items: adding with an empty or a new name, the
 * fifty-item limit, renaming by tapping a row, deleting in edit mode, and renaming the category
 * itself. Each test reaches the screen as a user does, from the main menu through the settings
 * list, and then compares what the screen shows with what the database holds. A category rename is
 * written only when the user leaves the screen with back or moves focus off the title.
 */
package jp.solvolin.nandemo_roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Adding, renaming and deleting items, and renaming their category. */
public class SettingListTest extends AppTest {

    @Test
    public void newItemIsSavedUnderTheShownCategory() {
        SettingListActivity items = items("プリセット");
        View saveButton = items.findViewById(R.id.saveButton);
        saveButton.performClick();
        enter("");
        assertNotice("文字が入力されていません。");
        saveButton.performClick();
        enter("うどん");
        assertTrue(names("プリセット").contains("うどん"));
        row(list(items), "うどん");
    }

    @Test
    public void categoryHoldsAtMostFiftyItems() {
        launch();
        // The 7 presets plus 項目8 to 項目49 (42 rows) make 49, so the one added through the screen is
        // the fiftieth.
        for (int i = 8; i <= 49; i++) {
            save("項目" + i, "プリセット");
        }
        SettingListActivity items = items("プリセット");
        View saveButton = items.findViewById(R.id.saveButton);
        saveButton.performClick();
        enter("項目50");
        assertEquals(50, names("プリセット").size());

        // At 50 the save button shows the notice at once instead of an input dialog, and nothing
        // is stored.
        saveButton.performClick();
        assertNotice("項目数が多すぎます。\n作成可能な項目数は50個までです。");
        assertEquals(50, names("プリセット").size());
    }

    @Test
    public void tappedItemIsRenamed() {
        SettingListActivity items = items("プリセット");
        ListView list = list(items);
        tap(list, row(list, "カレー"));
        assertEquals("カレー", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        enter("");
        assertNotice("文字が入力されていません。");

        tap(list, row(list, "カレー"));
        enter("カツカレー");
        // The renamed item keeps its place, first in the query's order.
        assertEquals(Arrays.asList("カツカレー", "ラーメン", "寿司", "パスタ", "中華", "ハンバーガー", "牛丼"), names("プリセット"));
        row(list, "カツカレー");
    }

    @Test
    public void deletedItemLeavesTheList() {
        SettingListActivity items = items("プリセット");
        ListView list = list(items);
        // The delete buttons are used only after the edit button is pressed.
        items.findViewById(R.id.editButton).performClick();
        row(list, "寿司").findViewById(R.id.btnDelete).performClick();
        confirm();
        assertFalse(names("プリセット").contains("寿司"));
        assertEquals(6, list.getCount());
    }

    @Test
    public void renamedCategoryMovesItsItemsAndTheSelectionOnBack() {
        launch();
        save("天ぷら", "和食");
        SettingListActivity items = items("プリセット");
        TextView title = items.findViewById(R.id.categoryEditText);
        rename(title, "");
        assertNotice("文字が入力されていません。");
        rename(title, "和食");
        // 和食 already exists as a category, from the row saved above.
        assertNotice("既に同じ名前の設定が存在しています。");
        // Renaming to the current name is neither refused nor applied: no notice opens, so the
        // latest dialog is still the input one.
        rename(title, "プリセット");
        // no notice follows the input dialog
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        assertEquals("プリセット", title.getText().toString());

        rename(title, "食べ物");
        assertEquals("食べ物", title.getText().toString());
        // the items stay listed while the screen is open
        items.findViewById(R.id.saveButton).performClick();
        enter("うどん");
        assertEquals(8, list(items).getCount());
        items.onBackPressed();
        // Back writes the rename: プリセット is then empty, 食べ物 holds its 8 items, and the selection
        // follows to 食べ物.
        assertTrue(names("プリセット").isEmpty());
        assertEquals(8, names("食べ物").size());
        assertEquals("食べ物", pref("select"));
    }

    @Test
    public void renamedCategoryIsSavedWhenFocusLeavesIt() {
        launch();
        save("天ぷら", "和食");
        SettingListActivity items = items("和食");
        TextView title = items.findViewById(R.id.categoryEditText);
        assertTrue(title.requestFocus());
        rename(title, "日本料理");
        // Moving focus off the title stores the rename without leaving the screen; the selection
        // stays unset, as 和食 was not selected.
        items.findViewById(R.id.saveButton).requestFocus();
        assertEquals(Arrays.asList("天ぷら"), names("日本料理"));
        assertNull(pref("select"));
    }

    /** Opens the items of the category from the main menu, as a user does. */
    private static SettingListActivity items(String category) {
        SettingActivity setting = (SettingActivity) open(launch(), R.id.button2);
        ListView list = setting.findViewById(R.id.itemListView);
        tap(list, row(list, category));
        return (SettingListActivity) started(setting).get();
    }

    private static ListView list(SettingListActivity items) {
        return items.findViewById(R.id.itemListView);
    }

    private static void rename(TextView title, String name) {
        title.performClick();
        // The input dialog opens prefilled with the title's current text.
        assertEquals(title.getText().toString(), ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        enter(name);
    }
}
