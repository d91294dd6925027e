/*
 * Feeds Name rows to a ListView, showing each item's name in a TextView that is either inflated
 * from row_roulette or taken from a recycled row. Every row gets the same fixed height in pixels,
 * which lets a position in the list be turned into a row index.
 */
package jp.solvolin.nandemo_roulette;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ルーレットのリストアダプター
 */
public class NameListAdapter extends BaseAdapter {

    private Context context;
    private List<Name> nameList;

    /** 一行の高さ(px) */
    private int rowHeight;

    /**
     * コンストラクタ
     * @param context Context
     * @param nameList 表示する項目
     * @param rowHeight 一行の高さ(px)
     */
    public NameListAdapter(Context context, List<Name> nameList, int rowHeight) {
        this.context = context;
        this.nameList = nameList;
        this.rowHeight = rowHeight;
    }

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
        // The id is the position, not the row's _id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to TextView, so the root of row_roulette must be one.
        TextView v = (TextView) convertView;
        if (v == null) {
            v = (TextView) LayoutInflater.from(context).inflate(R.layout.row_roulette, parent, false);
        }
        // スロットの位置計算のため、行の高さを固定
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        v.setText(nameList.get(position).getName());
        return v;
    }
}
