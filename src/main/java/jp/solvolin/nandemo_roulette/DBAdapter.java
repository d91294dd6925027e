/*
 * Keeps roulette items as rows of name and category in the names table of a single SQLite file,
 * whose table the nested helper creates the first time the database is opened. A caller must call
 * open before saveName, deleteName or any use of db, since db stays null until then, and must call
 * close when done. The tests also run their own queries through the package-visible db field.
 */
package jp.solvolin.nandemo_roulette;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * データベースアダプター(テーブルnames)
 */
public class DBAdapter {

    private static final String DATABASE_NAME = "roulette.db";
    private static final int DATABASE_VERSION = 1;

    /** 開いているデータベース */
    SQLiteDatabase db;

    private DatabaseHelper helper;

    /**
     * コンストラクタ
     * @param context Context
     */
    public DBAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * データベースを開く
     */
    public void open() {
        // The first call creates the file and runs onCreate; later calls reuse the open database.
        db = helper.getWritableDatabase();
    }

    /**
     * データベースを閉じる
     */
    public void close() {
        helper.close();
    }

    /**
     * 項目を保存
     * @param name 項目名
     * @param category カテゴリー名
     */
    public void saveName(String name, String category) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("category", category);
        db.insert("names", null, values);
    }

    /**
     * 項目を削除
     * @param id _id
     * @return 削除できた場合true
     */
    public boolean deleteName(int id) {
        // True when at least one row had that _id; an unknown id deletes nothing and gives false.
        return db.delete("names", "_id = ?", new String[] { String.valueOf(id) }) > 0;
    }

    /**
     * テーブルの作成
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, category TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
