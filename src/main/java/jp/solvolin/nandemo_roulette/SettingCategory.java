/*
 * Lists each distinct category from the names table and lets the user choose the current one. A
 * tap stores that category under "select" in the "CATEGORY" preferences and closes the screen. The
 * row whose category matches the stored selection gets a check mark. The list is read once, when
 * the activity is created.
 */
package jp.solvolin.nandemo_roulette;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定を選択する画面を出力するためのアクティビティ
 */
public class SettingCategory extends Activity {

    /** リストビュー */
    ListView itemListView;

    /** 設定データのリスト */
    static List<Name> nameList = new ArrayList<Name>();

    /** リストアダプター */
    NameListAdapter listAdapter;

    /** データベースアダプター */
    DBAdapter dbAdapter;

    /** 選択中の設定の保存先 */
    SharedPreferences pref;

    /** バナー広告 */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_category);

        // 選択中の設定の読み込み
        pref = getSharedPreferences("CATEGORY",Activity.MODE_PRIVATE);

        itemListView = (ListView) findViewById(R.id.itemListView);
        setListeners();

        // DBを準備
        dbAdapter = new DBAdapter(this);

        // アダプタを準備して、データをセットします。
        listAdapter = new NameListAdapter();
        itemListView.setAdapter(listAdapter);

        // Loaded only here, so the list reflects the table as it was when the screen opened.
        loadName();

        // 広告にAdMob IDをセットします
        adView = new AdView(this, AdSize.BANNER, getResources().getString(R.string.admob_unit_id));
        // レイアウトに広告を追加します
        LinearLayout linear = (LinearLayout)findViewById(R.id.linear_setting_category_adview);
        linear.addView(adView);        
        // 広告を読み込みます
        adView.loadAd(new AdRequest());
    }

    /**
     * 設定データリストの作成
     */
    protected void loadName() {
        nameList.clear();

        dbAdapter.open();

        // Same grouping as the settings screen: one entry per distinct category.
        String sql = "SELECT * FROM names GROUP BY category" ;
        Cursor c = dbAdapter.db.rawQuery(sql, null);

        if(c.moveToFirst()){
            do {
                Name name = new Name(c.getInt(c.getColumnIndex("_id")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("category")));
                nameList.add(name);
            } while (c.moveToNext());
        }
        c.close();

        dbAdapter.close();

        listAdapter.notifyDataSetChanged();
    }

    /**
     * リストのListener
     */
    protected void setListeners() {

        // リストのタップ処理
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's getItem returns nameList.get(position), so the tapped row maps
                // straight to its Name.
                ListView list = (ListView)parent;

                // タップされたPOSのアイテムを取得します
                Name nameData = (Name)list.getAdapter().getItem(position);
                String str = nameData.getCategory();

                // The same key and file are read by the settings screen when it deletes the
                // selected category.
                pref.edit().putString("select", str).commit();

                // このアクティビティーを終了します。
                finish();
            }
        });
    }

    /**
     * アダプタークラスを定義します。
     */
    public class NameListAdapter extends BaseAdapter {
        public int getCount(){
            return nameList.size();
        }

        public Object getItem(int position){
            return nameList.get(position);
        }

        public long getItemId(int position){
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;

            if (v == null){
                LayoutInflater inflater =
                        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Only a missing view is inflated; a recycled row keeps its layout and gets new
                // text and check state.
                v = inflater.inflate(R.layout.row_category, null);
            }

            Name name = (Name) getItem(position);

            if (name != null){
                CheckedTextView categoryTextView = (CheckedTextView) v.findViewById(R.id.categoryTextView);
                categoryTextView.setText(name.getCategory());

                // チェック表示
                String select = pref.getString("select", "プリセット");
                // A row is checked only when its category equals the stored selection; with
                // nothing stored, the default value is compared.
                if (select.equals(name.getCategory())){
                    // The check mark is taken from the theme's multiple-choice indicator, so it
                    // matches the platform's own check boxes.
                    int[] attrs = { android.R.attr.listChoiceIndicatorMultiple };
                    //アトリビュートの取得
                    TypedArray tArray = getBaseContext().getTheme().obtainStyledAttributes(attrs);
                    //チェックマークの画像を取得する
                    Drawable indicator = tArray.getDrawable(0);
                    categoryTextView.setCheckMarkDrawable(indicator);
                    //終了処理
                    tArray.recycle();
                }else{
                    // Clearing the mark matters for recycled views, which could still show the
                    // previous row's check.
                    categoryTextView.setCheckMarkDrawable(null);
                }
            }
            return v;
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released before the activity is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
