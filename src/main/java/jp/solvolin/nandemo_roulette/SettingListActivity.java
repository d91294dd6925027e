/*
 * Lets the user manage the item names stored under one category in the names table: listing,
 * adding, renaming and deleting them, and renaming the category itself. onCreate takes the
 * category from the launching intent and shows it in categoryEditText. loadName then fills the
 * shared nameList from the database, filtering by that shown text, and NameListAdapter draws one
 * row per entry. Each change opens dbAdapter just for that step, closes it, and calls loadName so
 * the list is read again from the table. originalCategory holds the name as stored: categoryReload
 * moves rows from it to the shown text, updates the "select" preference when it pointed at the old
 * name, and then adopts the new name.
 */
package jp.solvolin.nandemo_roulette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 項目編集Activity
 */
public class SettingListActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Static, so it is shared by every instance of this activity; loadName empties and refills it,
     * and both the adapter and the row click handler index into it by list position.
     */
    private static List<Name> nameList = new ArrayList<Name>();

    /**
     * Opened and closed around each database step; its db field is used directly for raw queries
     * and updates.
     */
    private DBAdapter dbAdapter;

    /**
     * Reads nameList on every redraw; loadName calls notifyDataSetChanged on it after each reload.
     */
    private NameListAdapter listAdapter;

    /** 項目数の上限 */
    public static final int MAX_ITEM_NUM = 50;

    /** 項目を一覧表示するリスト */
    private ListView itemListView;

    /** カテゴリー名 */
    private TextView categoryEditText;

    /** 項目の追加ボタン */
    private Button saveButton;

    /** 編集モード切替ボタン */
    private ToggleButton editButton;

    /** 選択しているカテゴリー名 */
    private String originalCategory;

    /** AdMob */
    private AdView adView;

    /**
     * 画面の起動処理
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_list);

        // 各Viewの取得
        this.findViews();

        // 各Viewのリスナーセット
        this.setListeners();

        // Intentのデータを取得
        final Bundle extras = this.getIntent().getExtras();
        // Expects an "item" extra holding the category name; it becomes both the stored name and
        // the shown text that loadName filters by.
        this.originalCategory = extras.getString("item");
        categoryEditText.setText(this.originalCategory);

        // Both dbAdapter and listAdapter must exist before loadName runs, since loadName queries
        // through the first and notifies the second.
        dbAdapter = new DBAdapter(this);

        // リストアダプタの作成
        listAdapter = new NameListAdapter();
        itemListView.setAdapter(listAdapter);

        // nameの一覧を読み込み
        this.loadName();

        // 広告用ViewをActivityに追加する
        this.adView = new AdView(this, AdSize.BANNER,
                this.getResources().getString(R.string.admob_unit_id));
        // The banner is added into a container from the layout, and loadAd starts the ad request.
        final LinearLayout linear = (LinearLayout) findViewById(R.id.linear_setting_list_adview);
        linear.addView(this.adView);

        this.adView.loadAd(new AdRequest()); // 広告の読み込み
    }

    /**
     * 各Viewの取得.
     */
    protected void findViews() {
        // リソースからViewを取得
        itemListView = (ListView) findViewById(R.id.itemListView);
        // Clicking this view opens the rename dialog in onClick, and losing focus saves the shown
        // name through onFocusChange.
        categoryEditText = (TextView) findViewById(R.id.categoryEditText);
        saveButton = (Button) findViewById(R.id.saveButton);
        editButton = (ToggleButton) findViewById(R.id.editButton);
    }

    /**
     * nameをロードする.
     */
    protected void loadName() {

        // Clearing first stops rows from an earlier load from staying in the static list.
        nameList.clear(); // クリア

        dbAdapter.open();

        // Filters by the displayed category text, not by originalCategory, so rows must already
        // carry the shown name for them to be listed.
        String sql = "SELECT * FROM names WHERE category = ?";
        Cursor c = dbAdapter.db.rawQuery(sql,
                new String[] { categoryEditText.getText().toString() });

        // With no matching rows moveToFirst returns false and the list stays empty.
        if (c.moveToFirst()) { // 一件目にカーソルを合わせる
            do {
                final Name name = new Name(
                        c.getInt(c.getColumnIndex("_id")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("category")));
                nameList.add(name);
            } while (c.moveToNext());// 次の行へ
        }
        c.close();

        dbAdapter.close();

        // リスト表示を更新
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 項目を保存
     */
    protected void saveItem() {

        // Builds a single-line text dialog for a new item name; the caller has already checked the
        // item limit.
        final EditText itemEditText = new EditText(SettingListActivity.this);
        itemEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        itemEditText.setMaxLines(1);
        itemEditText.setSelection(0);

        final AlertDialog.Builder diag = new AlertDialog.Builder(
                SettingListActivity.this);
        diag.setTitle("項目名を入力してください");
        diag.setView(itemEditText);

        diag.setPositiveButton("完了",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            final DialogInterface dialog,
                            final int which) {

                        final String addName = itemEditText.getText()
                                .toString();

                        // Empty input shows a warning and saves nothing; the user must open the
                        // add dialog again.
                        if (addName == null || addName.length() <= 0) {
                            // 警告メッセージ
                            final AlertManager manager = new AlertManager(
                                    SettingListActivity.this);
                            manager.setTitle("確認");
                            manager.setMessage("文字が入力されていません。");
                            manager.setPositiveButton("OK");
                            manager.show();
                            return;
                        }

                        else {
                            dbAdapter.open();

                            // The new row is stored under the category currently shown in
                            // categoryEditText.
                            dbAdapter.saveName(addName,
                                    categoryEditText.getText().toString());

                            dbAdapter.close();

                            loadName();

                            // Scrolls toward the end of the refreshed list, using the row count as
                            // the target position.
                            itemListView
                                    .smoothScrollToPosition(itemListView
                                            .getCount());
                        }
                    }
                });

        // A null listener means the cancel button only dismisses the dialog.
        diag.setNegativeButton("キャンセル", null);

        final AlertDialog itemDialog = diag.create();

        // ダイアログ表示時にキーボードを表示
        itemDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(final DialogInterface dialog) {
                // The keyboard is requested once the dialog is on screen, so the text field can
                // take input straight away.
                final InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imManager
                        .showSoftInput(itemEditText, 0);
            }
        });

        itemDialog.show();
    }

    /**
     * 各Viewのリスナーセット.
     */
    protected void setListeners() {
        // リソースにリスナーをセット
        saveButton.setOnClickListener(this);
        // Clicking the toggle reloads the list, which redraws each row and shows or hides its
        // delete button by the toggle state.
        editButton.setOnClickListener(this);
        categoryEditText.setOnClickListener(this);
        // Losing focus on the category field writes the shown name to the database through
        // categoryReload.
        categoryEditText.setOnFocusChangeListener(this);

        // リスト項目をクリックしたら項目名を編集する
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {

                // The row position indexes nameList directly; the database id comes from the Name
                // object, because getItemId only returns the position.
                final Name name = nameList.get(position);
                final int nameId = name.getId();

                // ダイアログに項目名を入れる
                final EditText itemEditText = new EditText(
                        SettingListActivity.this);
                itemEditText.setMaxLines(1);
                itemEditText.setInputType(InputType.TYPE_CLASS_TEXT);

                // editTextに現在の項目名をセットする
                itemEditText.setText(name.getName());
                // Selecting the whole current name lets typing replace it in one go.
                itemEditText.setSelection(0, itemEditText
                        .getText().length());

                final AlertDialog.Builder editDialog = new AlertDialog.Builder(
                        SettingListActivity.this);
                editDialog.setTitle("入力してください");
                editDialog.setView(itemEditText);

                // OKボタンをクリックしたらデータを保存してViewを更新する
                editDialog.setPositiveButton("完了",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int which) {

                                // An empty new name shows a warning and leaves the stored name
                                // unchanged.
                                if (itemEditText.getText()
                                        .toString()
                                        .length() <= 0) {
                                    // 警告メッセージ
                                    final AlertManager manager = new AlertManager(
                                            SettingListActivity.this);
                                    manager.setTitle("確認");
                                    manager.setMessage("文字が入力されていません。");
                                    manager.setPositiveButton("OK");
                                    manager.show();

                                    return;
                                }

                                else {
                                    // 編集後の項目名を保存
                                    dbAdapter.open();
                                    final ContentValues values = new ContentValues();
                                    values.put(
                                            "name",
                                            itemEditText.getText()
                                                    .toString());
                                    // Only the name column of the row with this _id changes, so
                                    // its category stays the same.
                                    dbAdapter.db
                                            .update("names",
                                                    values,
                                                    "_id = '"
                                                            + nameId
                                                            + "'",
                                                    null);
                                    dbAdapter.close();

                                    // リスト表示を更新
                                    loadName();
                                }
                            }
                        });

                editDialog.setNegativeButton("キャンセル", null);

                final AlertDialog itemDialog = editDialog.create();

                // ダイアログ表示時にキーボードを表示
                itemDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(
                            final DialogInterface dialog) {
                        final InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imManager.showSoftInput(
                                itemEditText, 0);
                    }
                });

                itemDialog.show();
            }
        });
    }

    /**
     * onClickイベントの処理.
     * 
     * @param v
     *            Viewオブジェクト
     */
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.saveButton:
            // 保存可能な項目数をチェック
            int count = 0;

            dbAdapter.open();

            // COUNT gives a single row, so the loop leaves count at the number of items stored
            // under the shown category.
            String sql = " SELECT COUNT(_id) FROM names WHERE category = ? ";
            Cursor cursor = dbAdapter.db.rawQuery(sql,
                    new String[] { categoryEditText.getText().toString() });

            while (cursor.moveToNext()) { // 次の行へ
                count = cursor.getInt(0);
            }

            cursor.close();
            dbAdapter.close();

            // Example: with 49 items stored, 49 + 1 = 50 is within MAX_ITEM_NUM and the add dialog
            // opens; with 50 stored, 51 exceeds it and the warning appears instead.
            if (count + 1 <= MAX_ITEM_NUM) { // 指定項目数未満の場合
                this.saveItem();
            }

            else {
                // 警告メッセージ
                final AlertManager manager = new AlertManager(this);
                manager.setTitle("警告");
                manager.setMessage("項目数が多すぎます。\n作成可能な項目数は" + MAX_ITEM_NUM + "個までです。");
                manager.setPositiveButton("OK");
                manager.show();

            }
            break;

        case R.id.categoryEditText:

            // Rename dialog for the category, prefilled with the shown name and fully selected.
            final EditText itemEditText = new EditText(this);
            itemEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            itemEditText.setMaxLines(1);

            // editTextに現在の設定名をセットする
            itemEditText.setText(categoryEditText.getText().toString());
            itemEditText.setSelection(0, itemEditText.getText().length());

            final AlertDialog.Builder diag = new AlertDialog.Builder(
                    SettingListActivity.this);
            diag.setTitle("設定名を入力してください");
            diag.setView(itemEditText);

            diag.setPositiveButton("完了",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                final DialogInterface dialog,
                                final int which) {

                            final String addName = itemEditText.getText()
                                    .toString();

                            // An empty category name shows a warning and changes nothing.
                            if (addName == null || addName.length() <= 0) {
                                // 警告メッセージ
                                final AlertManager manager = new AlertManager(
                                        SettingListActivity.this);
                                manager.setTitle("確認");
                                manager.setMessage("文字が入力されていません。");
                                manager.setPositiveButton("OK");
                                manager.show();
                                return;
                            }

                            // A name equal to the stored one needs no database work, so the dialog
                            // just closes.
                            if (addName.equals(originalCategory)) {
                                return;
                            }

                            else {
                                dbAdapter.open();

                                // GROUP BY gives one row per distinct category, so the loop
                                // compares the new name against each existing category once.
                                String sql = "SELECT * FROM names GROUP BY category";
                                Cursor c = dbAdapter.db.rawQuery(sql, null);

                                if (c.moveToFirst()) {
                                    do {
                                        // The match is an exact, case-sensitive string comparison.
                                        final String existCategory = c.getString(c.getColumnIndex("category"));
                                        // 設定名が被っている場合は警告
                                        if (addName.equals(existCategory)) {
                                            // 警告メッセージ
                                            final AlertManager manager = new AlertManager(SettingListActivity.this);
                                            manager.setTitle("確認");
                                            manager.setMessage("既に同じ名前の設定が存在しています。");
                                            manager.setPositiveButton("OK");
                                            manager.show();
                                            // On a duplicate the cursor and adapter are closed and
                                            // the method returns, so the shown name and the rows
                                            // keep the old category.
                                            c.close();
                                            dbAdapter.close();
                                            return;
                                        }
                                        // 被っていない場合のみ登録
                                        if (c.isLast()) { // 最終行
                                            // 設定名を保存
                                            categoryEditText.setText(addName);

                                            dbAdapter.close();
                                        }
                                    } while (c.moveToNext());
                                    // The rows move to the new name at once, so reloads that filter by it keep them.
                                    categoryReload();
                                }
                                c.close();
                                dbAdapter.close();
                            }
                        }
                    });

            diag.setNegativeButton("キャンセル", null);

            final AlertDialog itemDialog = diag.create();

            // ダイアログ表示時にキーボードを表示
            itemDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(final DialogInterface dialog) {
                    final InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imManager.showSoftInput(itemEditText, 0);
                }
            });

            itemDialog.show();
            break;

        // Reloading redraws every row so its delete button follows the new toggle state.
        case R.id.editButton:
            this.loadName();
            break;

        default:
            break;
        }
    }

    /**
     * フォーカスチェンジイベントの処理.
     * 
     * @param v
     *            Viewオブジェクト
     * @param hasFocus
     *            フォーカス状態
     */
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Only focus loss triggers a save; gaining focus does nothing.
        if (!hasFocus) {
            this.categoryReload();
        }
    }

    /**
     * 「戻る」ボタンをデバイスがタッチされた際の処理.
     */
    @Override
    public void onBackPressed() {

        final String categoryName = categoryEditText.getText().toString();

        if (this.originalCategory != categoryName) {
            // An empty name shows a warning and returns before super.onBackPressed, so the screen
            // stays open until a name is entered.
            if (categoryName.length() <= 0) { // カテゴリー名が無い場合
                // 警告メッセージ
                final AlertManager manager = new AlertManager(this);
                manager.setTitle("確認");
                manager.setMessage("設定名が設定されていません。");
                manager.setPositiveButton("OK");
                manager.show();
                return;
            }

            // 保存する
            this.categoryReload();
        }

        // Finishes the activity the usual way once the category checks are done.
        super.onBackPressed();
    }

    /**
     * カテゴリ名を書き換え
     */
    public void categoryReload() {

        // カテゴリー名を書き換える
        dbAdapter.open();
        // Example: originalCategory "A" and shown text "B" move every row in A to B; loadName then
        // lists the B rows, and a stored selection of "A" becomes "B".
        final ContentValues values = new ContentValues();
        values.put("category", categoryEditText.getText()
                .toString());
        // The stored old name, not the shown text, picks the rows, so this has to run before
        // originalCategory is replaced below.
        dbAdapter.db.update("names", values,
                "category = ?",
                new String[] { this.originalCategory });
        dbAdapter.close();

        // 項目名リストを更新
        this.loadName();

        // 選択中の設定名が書き換えられた場合はプリファレンスも更新
        final SharedPreferences pref = getSharedPreferences("CATEGORY", MODE_PRIVATE);
        // Falls back to "プリセット" when no selection has been stored yet.
        final String select = pref.getString("select", "プリセット");

        // The selection is rewritten only when it named the category being renamed, so other
        // selected categories are left as they are.
        if (this.originalCategory.equals(select)) {
            pref.edit().putString("select", categoryEditText.getText().toString())
                    .commit();
        }
        // The shown name is now the stored one.
        this.originalCategory = categoryEditText.getText().toString();
    }

    /**
     * 画面終了時の処理
     */
    @Override
    protected void onDestroy() {
        // adView stays null if onCreate did not get far enough to create it, hence the check
        // before destroy.
        if (this.adView != null) {
            this.adView.destroy(); // 広告の破棄
        }
        super.onDestroy();
    }

    /**
     * 項目名を表示するListViewのアダプタクラス
     */
    private class NameListAdapter extends BaseAdapter {

        /**
         * リストの表示数を返す.
         */
        @Override
        public int getCount() {
            // The row count follows the shared nameList, which loadName refills.
            return nameList.size();
        }

        /**
         * リストアイテムオブジェクトを返す.
         * 
         * @param position
         *            ポジション
         * @return リストアイテムオブジェクト
         */
        @Override
        public Object getItem(final int position) {
            return nameList.get(position);
        }

        /**
         * リストアイテムIDを返す.
         * 
         * @param position
         *            ポジション
         * @return リストアイテムID
         */
        @Override
        public long getItemId(final int position) {
            // The position doubles as the row id; database ids are read from Name where they are
            // needed.
            return position;
        }

        /**
         * 指定ポジションの行Viewを返す.
         * 
         * @param position
         *            ポジション
         * @param convertView
         *            行Viewオブジェクト
         * @param parent
         *            親Viewグループ
         * @return 行Viewオブジェクト
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A recycled row view is reused; only when none is given is a new one inflated.
            View v = convertView;
            if (v == null) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the layout is not attached to the list here.
                v = inflater.inflate(R.layout.row_setting, null);
            }

            // リストのポジションからデータを取得
            final Name name = (Name) getItem(position);
            final int nameId = name.getId();

            // データが無ければ処理を中断
            if (name == null) {
                return v;
            }

            // 表示する項目名を設定
            final TextView itemTextView = (TextView) v
                    .findViewById(R.id.nameTextView);
            itemTextView.setText(name.getName());

            // 削除ボタンの表示を制御
            final Button deleteButton = (Button) v
                    .findViewById(R.id.btnDelete);
            // Delete buttons show only while the edit toggle is checked; the state is read again
            // on every redraw.
            if (editButton.isChecked()) {
                deleteButton.setVisibility(View.VISIBLE);
            }
            else {
                deleteButton.setVisibility(View.GONE);
            }

            // 項目名の削除ボタン
            deleteButton.setOnClickListener(new View.OnClickListener() {
                // The listener is set again on each getView call, so a recycled row deletes the id
                // of the item it now shows, captured in nameId.
                public void onClick(final View v) {
                    final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(SettingListActivity.this);
                    deleteDialog.setTitle("削除しますか?");
                    deleteDialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dbAdapter.open();
                            // The list is reloaded only when deleteName reports success; the
                            // adapter is closed in either case.
                            if (dbAdapter.deleteName(nameId)) {
                                // 項目名リストを更新
                                loadName();
                            }
                            dbAdapter.close();
                        }
                    });
                    deleteDialog.setNegativeButton("いいえ", null);
                    deleteDialog.show();
                }
            });

            return v;
        }
    }
}
