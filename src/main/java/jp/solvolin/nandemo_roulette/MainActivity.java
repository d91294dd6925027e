/*
 * Main menu screen: on its first launch it saves seven preset names to the database, then it shows
 * an AdMob banner. Each of the three handlers opens one screen with an explicit Intent. The
 * first-run flag is kept in the private CATEGORY preferences, the same file RouletteActivity
 * reads.
 */
package jp.solvolin.nandemo_roulette;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/*
 * メイン画面
 */
public class MainActivity extends Activity {

	/* static */
	static DBAdapter dbAdapter;

	/* インスタンス */
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 初回起動プリセット
		SharedPreferences category = getSharedPreferences("CATEGORY",
				MainActivity.MODE_PRIVATE);
		// The flag defaults to YES, so the presets are added only while it is unset; all of them
		// go to the "プリセット" category, which is also RouletteActivity's default selection.
		if (category.getString("first", "YES") == "YES") {
			// プリセット
			String[] preSet = { "カレー", "ラーメン", "寿司", "パスタ", "中華", "ハンバーガー",
					"牛丼" };
			// インスタンス生成
			dbAdapter = new DBAdapter(this);
			dbAdapter.open();
			// The bound 6 covers the seven entries of preSet, so a new name needs both changed.
			for (int i = 0; i <= 6; i++) {
				dbAdapter.saveName(preSet[i], "プリセット");
			}
			dbAdapter.close();
			// The flag is written after the database is closed, so later launches skip the
			// presets.
			category.edit().putString("first", "NO").commit();
		}

		// AdMob表示

		adView = new AdView(this, AdSize.BANNER, getResources().getString(
				R.string.admob_unit_id));
		// リニアアウトの取得
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear_main_adview);
		// adViewをリニアレイアウトに加える
		linear.addView(adView);
		// リクエスト送信
		adView.loadAd(new AdRequest());
	}

	/*
	 * ルーレット画面遷移
	 * 
	 * @param view
	 */
	public void showRoulette(View view) {
		Intent intent = new Intent(this, RouletteActivity.class);
		startActivity(intent);
	}

	/*
	 * 設定画面遷移
	 * 
	 * @param view
	 */
	public void showSetting(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	/*
	 * アバウト画面遷移
	 * 
	 * @param View
	 */
	public void showAbout(View view) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
