/*
 * Shows the saved categories as a list where the user can add a category, delete one, open one for
 * editing and switch background music on or off. onResume refills the static nameList from the
 * names table through loadName, and NameListAdapter draws its rows from that list. A row tap or a
 * new unique name starts SettingListActivity with the category under "item". The music switch and
 * the selected category are kept in the "CATEGORY" preferences, under "music" and "select".
 */
package jp.solvolin.nandemo_roulette;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * 設定画面を出力するためのアクティビティ
 */
public class SettingActivity extends Activity implements View.OnClickListener{

    /** 設定データのリスト */
    static List<Name> nameList = new ArrayList<Name>();

    /** リストアダプター */
    NameListAdapter listAdapter;

    /** データベースアダプター */
    DBAdapter dbAdapter;

    /** アイテムを選択した時の処理のフラグ */
    static final int SUB_ACTIVITY  = 1002;

    /** 音楽設定 */
    private SharedPreferences pref;

    /** ボタンのフラグ */
    boolean isDelete;

    /** 項目リスト */
    private ListView itemListView;

    /** 新規追加ボタン */
    private Button newButton;

    /** 音楽ボタン */
    private ToggleButton musicButton;

    /** 編集ボタン */
    private ToggleButton editButton;

    /** バナー広告 */
    private AdView adView;

    /**
     * Views are looked up before listeners are attached, because setListeners uses those fields;
     * the adapter starts empty and is filled later by loadName in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        findViews();
        setListeners();

        // DBを準備
        dbAdapter = new DBAdapter(this);

        // アダプタを準備して、データをセットします
        listAdapter = new NameListAdapter();
        // The adapter reads the static nameList directly, so the rows always show whatever the
        // last loadName call put there.
        itemListView.setAdapter(listAdapter);

        // 広告にAdMob IDをセットします
        adView = new AdView(this, AdSize.BANNER, getResources().getString(R.string.admob_unit_id));
        // レイアウトに広告を追加します
        LinearLayout linear = (LinearLayout)findViewById(R.id.linear_setting_adview);
        // The banner is added to the container from the layout and then loaded, so the ad area
        // sits inside the screen's own layout.
        linear.addView(adView);        
        // 広告を読み込みます
        adView.loadAd(new AdRequest());
    }

    /**
     * アクティビティ表示
     */
    @Override
    protected void onResume(){
        // onResume also runs on return from SettingListActivity, so edits made there show up in
        // the list.
        super.onResume();

        // データの読み込み
        loadName();

        // 音楽読み込み
        pref = getSharedPreferences("CATEGORY", Activity.MODE_PRIVATE);

        // Only the stored value "on" checks the toggle; a missing key falls back to "off" and
        // leaves it unchecked.
        if (pref.getString("music", "off").equals("on")){
            musicButton.setChecked(true);
        }else{
            musicButton.setChecked(false);
        }
    }

    /**
     * idに関連付けを行う
     */
    protected void findViews() {
        itemListView = (ListView) findViewById(R.id.itemListView);
        newButton = (Button) findViewById(R.id.newButton);
        musicButton = (ToggleButton) findViewById(R.id.musicButton);
        editButton = (ToggleButton) findViewById(R.id.editButton);
    }

    /**
     * 設定データリストの作成
     */
    protected void loadName() {
        // Clearing first keeps a reload from appending duplicates; the list is static, so every
        // instance of this activity shares it.
        nameList.clear();

        dbAdapter.open();

        // GROUP BY gives one row per distinct category; in SQLite the _id and name of that row
        // come from one of the category's rows, e.g. rows (1,x,A), (2,y,A), (3,z,B) yield two
        // entries, A and B.
        String sql = "SELECT * FROM names GROUP BY category" ;
        Cursor c = dbAdapter.db.rawQuery(sql, null);

        // On an empty table moveToFirst returns false and the list stays empty.
        if(c.moveToFirst()){
            do {
                Name name = new Name(
                        c.getInt(c.getColumnIndex("_id")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("category")));
                nameList.add(name);
            } while (c.moveToNext());
        }
        c.close();

        dbAdapter.close();

        // Redrawing the rows also reapplies the delete button visibility in getView.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * ボタンのListener
     */
    protected void setListeners() {
        newButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // The tapped position indexes nameList, the same list the adapter draws, so the category
        // passed on matches the row shown.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // タップされたPOSのアイテムを取得します
                Name nameData = nameList.get(position);
                String categoryName = nameData.getCategory();

                // 受け渡すデータをintentに格納します。
                Intent intent = new Intent(SettingActivity.this, SettingListActivity.class);
                intent.putExtra("item", categoryName);

                // 新しいアクティビティを起動します。
                startActivityForResult(intent, SUB_ACTIVITY);
            }
        });
    }

    public void onClick(View v) {
        // One listener serves all three buttons, told apart by view id.
        switch (v.getId()) {
        	// 新規追加ボタン(追加ダイアログ)
            case R.id.newButton:
                addCategory();
                break;
        	// 編集ボタン(削除ボタン表示切替)
            case R.id.editButton:
                // The toggle has already flipped when this runs; reloading redraws every row, so
                // delete buttons appear when the toggle is checked and hide when it is not.
                loadName();
                break;
            case R.id.musicButton:
           	 	changeMusic();
        	 	break;
        }
    }

    /**
     * カテゴリ追加ダイアログ作成
     */
    protected void addCategory(){

        /* EditText */
        final EditText itemEditText = new EditText(this);
        // Single-line plain text input for the new category name.
        itemEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        itemEditText.setMaxLines(1);
        itemEditText.setSelection(0);

        /* AlertDialog */
        AlertDialog.Builder diag = new AlertDialog.Builder(this);
        diag.setTitle("設定名を入力してください");
        diag.setView(itemEditText);
        diag.setPositiveButton("完了", new DialogInterface.OnClickListener() {
            // ボタン押下時に処理を実施
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty name shows a notice and opens nothing.
                if (itemEditText.getText().toString().length() <= 0){
                    AlertManager manager = new AlertManager(SettingActivity.this);
                    manager.setTitle("確認");
                    manager.setMessage("文字が入力されていません。");
                    manager.setPositiveButton("OK");
                    manager.show();
                }else if (nameList.isEmpty()){
                    // With every item deleted there is no category to compare, so the new one opens.
                    Intent intent = new Intent(SettingActivity.this, SettingListActivity.class);
                    intent.putExtra("item", itemEditText.getText().toString());
                    startActivityForResult(intent, SUB_ACTIVITY);
                }else if (!itemEditText.getText().toString().equals("")){
                    // Needs at least one category, which the branch above ensures.
                    // SettingListActivity opens only when the scan reaches the last row with no
                    // exact match. With "A" and "B", input "C" opens it, input "B" stops at the
                    // duplicate notice, and "b" counts as new.
                    int i = 0;
                    // The loop bound uses itemListView.getCount(), which the adapter takes from
                    // nameList.size(), so index i stays within the list.
                    do {
                    	// データ取得
                    	Name nameData = nameList.get(i);

                    	// データが同じでないといけないとき
                    	if (itemEditText.getText().toString().equals(nameData.getCategory())){
                    		AlertManager manager = new AlertManager(SettingActivity.this);
                            manager.setTitle("確認");
                            manager.setMessage("既に同じ名前の設定が存在しています。");
                            manager.setPositiveButton("OK");
                            manager.show();    
                            return;
                    	}else if (i == itemListView.getCount() - 1) {
                            // 受け渡すデータをintentに格納します。
                            Intent intent = new Intent(SettingActivity.this, SettingListActivity.class);
                            intent.putExtra("item", itemEditText.getText().toString());

                            // 新しいアクティビティを起動します。
                            startActivityForResult(intent, SUB_ACTIVITY);
                            return;
                        }
                        i++;
                    } while (i < itemListView.getCount());
                }else{
                    AlertManager manager = new AlertManager(SettingActivity.this);
                    manager.setTitle("確認");
                    manager.setMessage("文字が入力されていません。");
                    manager.setPositiveButton("OK");
                    manager.show();    
                }
            }
        });

        // A null listener just dismisses the dialog.
        diag.setNegativeButton("キャンセル", null);
        final AlertDialog categoryDialog = diag.create();

        // ダイアログのShowListenerを登録
        categoryDialog.setOnShowListener( new DialogInterface.OnShowListener(){
            /**
             * ダイアログが表示されたときに呼ばれるメソッド
             */
            @Override
            public void onShow(DialogInterface dialog){
                // ここで表示するキーボードを指定する
                // 編集画面にフォーカス
                InputMethodManager imManager= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested once the dialog is showing, with the name field as its
                // target.
                imManager.showSoftInput(itemEditText, 0);
            }
        });
        // ダイアログ表示
        categoryDialog.show();
    }

    /**
     * 音楽ボタンの状態を切り替えます。
     */
    public void changeMusic() {
        // The click has already flipped the toggle, so its checked state is the new setting;
        // commit writes it at once and onResume reads it back.
        if (musicButton.isChecked()) {
            pref.edit().putString("music", "on").commit();
        } else {
            pref.edit().putString("music", "off").commit();
        }
    }

    /**
     * アダプタークラス
     */
    private class NameListAdapter extends BaseAdapter {
        /**
         * The row count follows nameList, so clearing that list empties the view.
         */
        @Override
        public int getCount() {
            return nameList.size();
        }

        @Override
        public Object getItem(int position) {
            return nameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row view is reused; only a missing one is inflated.
            if (v == null) {
                LayoutInflater inflater =
                        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_setting, null);
            }

            Name name = (Name)getItem(position);
            // The category is captured for this row's delete listener, which is set again on each
            // bind so a recycled view deletes its current category.
            final String categoryName = name.getCategory();

            if (name != null) {
                TextView categoryTextView = (TextView) v.findViewById(R.id.nameTextView);
                categoryTextView.setText(name.getCategory());

                // 削除ボタン
                Button deleteButton = (Button) v.findViewById(R.id.btnDelete);
                // Visibility follows the edit toggle at bind time, which is why the toggle's click
                // reloads the list.
                if (editButton.isChecked()){
                    deleteButton.setVisibility(View.VISIBLE);
                }else{
                    deleteButton.setVisibility(View.GONE);
                }

                deleteButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        // 削除ダイアログ作成
                        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(SettingActivity.this);
                        deleteDialog.setTitle("削除しますか?");
                        deleteDialog.setPositiveButton("はい", new DialogInterface.OnClickListener(){
                            // ボタン押下時に処理を実施
                            public void onClick(DialogInterface dialog, int which){
                                // Refuses to delete the last category, so the fallback selection
                                // below always finds one.
                                if (itemListView.getCount() < 2){
                                    AlertManager manager = new AlertManager(SettingActivity.this);
                                    manager.setTitle("確認");
                                    manager.setMessage("設定をすべて削除することはできません。");
                                    manager.setPositiveButton("OK");
                                    manager.show();
                                }else{
                                    dbAdapter.open();
                                    // Deletes every row of the category, not only the row that
                                    // stands for it in the list.
                                    dbAdapter.db.delete("names", "category = ?", new String[]{categoryName});
                                    loadName();
                                    dbAdapter.close();

                                    // 選択中の設定と一致した場合選択中の設定をリストの一番上にします。
                                    String select = pref.getString("select", "プリセット");
                                    if (categoryName.equals(select)){
                                    	SharedPreferences pref = getSharedPreferences("CATEGORY", Activity.MODE_PRIVATE);
                                        // After the reload nameList holds only the remaining
                                        // categories; e.g. with A, B, C and B selected, deleting B
                                        // leaves A and C, and A becomes the selection.
                                        pref.edit().putString("select", nameList.get(0).getCategory()).commit();
                                    }
                                }
                            }
                        });
                        deleteDialog.setNegativeButton("いいえ", null);
                        deleteDialog.show();
                    }
                });
            }
            return v;
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released before the activity itself is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
