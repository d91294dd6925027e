/*
 * Shows the about screen without a title bar and adds an AdMob banner to the linear_about_adview
 * layout. The banner uses the admob_unit_id string resource and requests an ad as soon as the
 * screen is created.
 */
package jp.solvolin.nandemo_roulette;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AboutActivity extends Activity { 

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		// AdMob表示
		adView = new AdView(this, AdSize.BANNER, getResources().getString(R.string.admob_unit_id));
    	// リニアアウトの取得
    	LinearLayout linear = (LinearLayout) findViewById(R.id.linear_about_adview);
    	// adViewをリニアレイアウトに加える
    	linear.addView(adView);
    	// リクエスト送信
    	adView.loadAd(new AdRequest());
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before super.onDestroy so it is released together with the
		// screen.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
