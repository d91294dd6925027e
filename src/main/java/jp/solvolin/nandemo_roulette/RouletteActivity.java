/*
 * Runs the roulette screen. Names of the selected category are read from the database into a
 * repeated list, shown in a ListView that can't be scrolled, and spun by moving the whole list
 * with TranslateAnimations. startRoulette has two phases chosen by the toggle: an endless spin,
 * then a slowing stop on a random row, sometimes followed by a short sway, after which the middle
 * row's name is shown. onResume rebuilds the adapter, the sound players and the list in a fixed
 * order, and onPause releases the sound players again. Every offset is a whole number of rows of
 * itemHeight, which loadView derives from the screen height.
 */
package jp.solvolin.nandemo_roulette;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * ルーレット画面
 */
public class RouletteActivity extends Activity {

    /* ルーレットバー */
    private ListView listView;
    private AdView adView;
    private DBAdapter dbAdapter;
    private NameListAdapter listAdapter;
    /**
     * Static, so one list is shared by every instance; loadName clears and refills this same
     * object, and the adapter built over it sees the change through notifyDataSetChanged.
     */
    private static List<Name> nameList = new ArrayList<Name>();
    /**
     * Number of rows the query returned, before repetition; ran is drawn from 0 to itemCount - 1.
     */
    private static int itemCount;
    private TextView categoryName;
    private Button categoryButton;
    private ToggleButton toggleButton;
    private Animation animationFeint;
    private final static int LIST_COUNT = 100;
    /**
     * Rows the list moves in each spin cycle and in the stop animation.
     */
    private final static int STOP_LIST_COUNT = 50;
    /**
     * Pixels added to each row for the divider; the adapter gets itemHeight minus this as its row
     * height.
     */
    private final static int DIVIDER_HEIGHT = 1;
    /**
     * Stream IDs from soundpool.play for the looping count and slot sounds, kept so the later
     * listeners can stop or pause those streams.
     */
    private static int streamCountId;
    private static int streamId;
    /* ランダム */
    private static int ran;
    /* サウンド */
    int soundId[] = new int[5];
    /**
     * Released in onPause and created again by setMusic in onResume.
     */
    private SoundPool soundpool;
    private MediaPlayer mediaPlayer;
    /**
     * Adapter position of the result row: ran + 2, moved by the sway when it ends shifted.
     */
    private int selectItem;
    /**
     * setPoint is the resting offset of -95 rows; stopPoint equals it until the first stop, which
     * lets startRoulette tell a first spin from a later one.
     */
    private int setPoint;
    private int stopPoint;
    private static int itemHeight;
    private String select;
    /**
     * True only when the "music" preference is "on"; every sound call checks it.
     */
    boolean soundFlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadView runs before anything else because it finds the views and computes itemHeight,
        // which onResume and loadSetPoint rely on.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_roulette);
        // ViewからDBListAdapterまで
        loadView();
        // AdMob
        adView = new AdView(this, AdSize.BANNER, getResources().getString(R.string.admob_unit_id));
        // リニアアウトの取得
        LinearLayout linear = (LinearLayout) findViewById(R.id.linear_roulette_adview);
        // adViewをリニアレイアウトに加える
        linear.addView(adView);
        // リクエスト送信
        adView.loadAd(new AdRequest());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // アダプターとBGMを再生成
        dbAdapter = new DBAdapter(this);
        // The adapter must exist before loadName, which calls notifyDataSetChanged on it.
        listAdapter = new NameListAdapter(this, nameList, itemHeight - DIVIDER_HEIGHT);
        listView.setAdapter(listAdapter);
        // setMusic runs before loadName because it sets select, the category loadName queries.
        setMusic();
        loadName();
        // Puts the list back at the resting offset, wherever the last spin or stop left it.
        loadSetPoint();
        // An empty category has nothing to pick, so it cannot start.
        toggleButton.setEnabled(itemCount > 0);
        toggleButton.setBackgroundResource(R.drawable.roulette_button1);
        categoryButton.setEnabled(true);
        // startRoulette reads the checked state to choose between spinning and stopping, so the
        // button starts from unchecked.
        toggleButton.setChecked(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 音を止める
        mediaPlayer.release();
        mediaPlayer = null;
        soundpool.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a spin still in progress; onResume later restores the resting offset.
        listView.clearAnimation();
    }

    /**
     * キーイベント無効化処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of D-pad up, down and center is consumed, so keys can't move or select
        // list rows; releases and other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 各ビューの読み込み
     */
    public void loadView() {
        // テキストビューの取得
        categoryName = (TextView) findViewById(R.id.textView1);
        // ボタンの取得
        categoryButton = (Button) findViewById(R.id.categoryButton);
        // トグルボタンの取得
        toggleButton = (ToggleButton) findViewById(R.id.toggle);
        // リストビューの取得
        listView = (ListView) findViewById(R.id.listView1);
        // リニアレイアウトの取得
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

        /* 画面サイズ */
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // linearの高さ=画面の高さの3分の1+padding×2
        ViewGroup.LayoutParams paramsLinear = linearLayout1.getLayoutParams();
        // Example: on a 1200 px display slotHeight is 400, so the frame is 400 px plus twice the
        // slot padding.
        int slotHeight = metrics.heightPixels / 3;
        paramsLinear.height = slotHeight + getResources().getDimensionPixelOffset(R.dimen.padding_slot) * 2;
        linearLayout1.setLayoutParams(paramsLinear);
        linearLayout1.requestLayout();

        // アイテムの高さ＝スロットベースの5分の1+DIVIDER_HEIGHT
        itemHeight = slotHeight / 5 + DIVIDER_HEIGHT;
        ViewGroup.LayoutParams paramsList = listView.getLayoutParams();
        // Continuing the example, itemHeight is 400 / 5 + 1 = 81 and the list is 8505 px tall,
        // room for 105 rows so rows far down exist when the list is moved up.
        paramsList.height = itemHeight * 105;
        listView.setLayoutParams(paramsList);
        listView.requestLayout();

        // Consuming every touch prevents scrolling, so only the animations move the rows.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // スクロール禁止
                return true;
            }
        });

        // 位置の設定
        loadSetPoint();
    }

    /**
     * 位置の設定
     */
    public void loadSetPoint() {
        // With itemHeight 81 the offset is -7695 px; the 1 ms animation with fillAfter holds the
        // list there, and setting stopPoint to the same value marks that no stop has happened yet.
        setPoint = -itemHeight * 95;
        stopPoint = setPoint;
        Animation animationSet = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, setPoint, Animation.ABSOLUTE, setPoint);
        animationSet.setDuration(1);
        animationSet.setFillAfter(true);
        listView.setAnimation(animationSet);
    }

    /**
     * 名前の読み込み
     */
    public void loadName() {
        // インスタンスをクリア
        nameList.clear();
        // データベースを開く
        dbAdapter.open();
        // 名前を取得
        int listCount = 0;
        // Selects the names whose category equals select, passed as a bound argument.
        String sql = "SELECT * FROM names WHERE category = ?";
        Cursor c = dbAdapter.db.rawQuery(sql, new String[] { select });
        // 総数を取得
        itemCount = c.getCount();
        // 合わせて105アイテム取得 (at least 3 more than itemCount, so ran + 3 stays in the list; none when empty)
        do {
            // moveToFirst rewinds the cursor on each pass so the same rows are appended again.
            if (c.moveToFirst()) {
                do {
                    Name name = new Name(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("name")),
                            c.getString(c.getColumnIndex("category")));
                    nameList.add(name);
                } while (c.moveToNext());
            }
            // Example: 7 names give 15 passes and 105 entries, 8 names give 14 passes and 112;
            // with no rows the loop ends after one empty pass.
            listCount += c.getCount();
        } while (itemCount > 0 && listCount < Math.max(105, itemCount + 3));
        c.close();
        // データベースを閉じる
        dbAdapter.close();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * BGMの設定
     */
    public void setMusic() {
        // The same CATEGORY file MainActivity writes; "select" falls back to the "プリセット" category.
        SharedPreferences pref = getSharedPreferences("CATEGORY", MODE_PRIVATE);
        // カテゴリーの設定
        select = pref.getString("select", "プリセット");
        categoryName.setText(select);

        // BGM設定有無の確認
        if (pref.getString("music", "off").equals("on")) {
            //BGMを鳴らす
            soundFlg = true;
        } else {
            soundFlg = false;
        }

        // BGMの初期化生成
        mediaPlayer = MediaPlayer.create(this, R.raw.waiting_2);
        // The player is created even with music off so onPause and delayStartSound always have one
        // to handle; it loops until paused or released.
        mediaPlayer.setLooping(true);
        if (soundFlg == true) {
            mediaPlayer.start();
        }
        // SEの初期化生成
        soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // The indices matter: 0 is the spin loop, 1 the count sound, 2 the result sound, and the
        // listeners below play them by index.
        soundId[0] = soundpool.load(this, R.raw.slot, 1);
        soundId[1] = soundpool.load(this, R.raw.count, 1);
        soundId[2] = soundpool.load(this, R.raw.tada, 1);
    }

    /**
     * ルーレットメインメソッド
     * @param view
     */
    public void startRoulette(View view) {
        // カテゴリーボタンの制御
        categoryButton.setEnabled(false);
        // ランダムの取得＄itemCount
        Random r = new Random();
        // nextInt throws when itemCount is 0, which is why onResume disables the toggle for an
        // empty category; with 7 names ran is 0 to 6.
        ran = r.nextInt(itemCount);
        if (toggleButton.isChecked() == true) {
            // Skipped on the first spin, where stopPoint still equals setPoint.
            if (stopPoint != setPoint) {
                // 口木動作で現在の位置＊＊＊のところを正確に把握しきれないため-itemCount個ずらす
                int stopItemCount = 0;
                // Finds the smallest multiple of itemCount that is at least STOP_LIST_COUNT, never
                // less than one itemCount: 7 names give 56. The list repeats every itemCount rows,
                // so this shift keeps the same names in view, and moving down 50 rows afterwards
                // never brings the list's top edge into the frame.
                do {
                    stopItemCount += itemCount;
                } while (stopItemCount < STOP_LIST_COUNT);
                stopPoint -= (itemHeight * stopItemCount);
            }

            // トグルボタンをONにする
            // アニメーション例（fromXDelta,toXDelta,fromYDelta,toYDelta,relative）
            // 相対指定か絶対指定
            // TRANSLATE_TYPE_ABSOLUTE = 0;
            // TRANSLATE_TYPE_RELATIVE_TO_SELF = 1;
            // TRANSLATE_TYPE_RELATIVE_TO_PARENT = 2;
            Animation animationStart = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, stopPoint, Animation.ABSOLUTE, stopPoint + (itemHeight * STOP_LIST_COUNT));
            // Each cycle slides the list down 50 rows from stopPoint; on a first spin that is from
            // -95 to -45 rows, the first cycle taking 4000 ms while accelerating.
            animationStart.setDuration(4000);
            animationStart.setFillAfter(true);
            // 最初から繰り返す
            animationStart.setRepeatMode(Animation.RESTART);
            // The spin repeats until the stop branch starts a new animation on the list.
            animationStart.setRepeatCount(Animation.INFINITE);
            // イージング
            animationStart.setInterpolator(new AccelerateInterpolator());
            animationStart.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Loops the slot sound and pauses the music; the toggle stays disabled through
                    // the whole first cycle, so a stop can't be pressed before then.
                    if (soundFlg == true) {
                        //スロットのSEを鳴らす（音源、左音量、右音量、優先度、ループ、再生レート）
                        //リピートモード（-1:無限、0:1回のみ、1:もう一回）
                        streamId = soundpool.play(soundId[0], 1.0f, 1.0f, 0, -1, 1.0f);
                        // 終わり＜賑やかな声＞を止める
                        mediaPlayer.pause();
                    }
                    // ボタンの停止
                    toggleButton.setEnabled(false);
                    // 停止中の画像に変更
                    toggleButton.setBackgroundResource(R.drawable.stop_button2);
                }

                // From the first repeat on, stopping is allowed, and each later cycle runs
                // linearly in 2000 ms, twice the average speed of the first.
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // ボタンの復活
                    toggleButton.setEnabled(true);
                    // 停止ボタンON画像に変更
                    toggleButton.setBackgroundResource(R.drawable.stop_button1);
                    // アニメーションのリロード
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(2000);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            listView.startAnimation(animationStart);

        } else {
            // Ending at -ran rows puts index ran at the top of the frame; example with ran 3 and
            // itemHeight 81: the list moves from -4293 px to -243 px over 4000 ms, slowing down.
            stopPoint = -(itemHeight * ran);
            //アニメーション例（fromXDelta,toXDelta,fromYDelta,toYDelta,relative）
            //相対指定か絶対指定ABSOLUTE = 0;RELATIVE_TO_SELF = 1;RELATIVE_TO_PARENT = 2;		
            Animation animationStop = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, stopPoint - (itemHeight * STOP_LIST_COUNT), Animation.ABSOLUTE, stopPoint);
            //アニメーションを維持する
            animationStop.setFillAfter(true);
            //アニメーションにかける時間を指定（単位はミリ秒1000でだいたい１秒
            animationStop.setDuration(4000);
            //イージング
            animationStop.setInterpolator(new DecelerateInterpolator());
            animationStop.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Starts the looping count sound; the toggle is kept disabled until
                    // delayStartSound runs.
                    if (soundFlg == true) {
                        //カウントのSEを鳴らす
                        streamCountId = soundpool.play(soundId[1], 1.0f, 1.0f, 0, -1, 1.0f);
                    }
                    // ボタンの停止
                    toggleButton.setEnabled(false);
                    // 停止中の画像に変更
                    toggleButton.setBackgroundResource(R.drawable.stop_button2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // ランダムで止まりそう-1,0,1、揺れが生じる回数
                    Random r = new Random();
                    // feint is -1, 0 or 1 rows and repeat is 0, 1 or 2, each drawn uniformly.
                    int feint = r.nextInt(3) - 1;
                    int repeat = r.nextInt(3);
                    // The result is the third of the five rows the slot holds, two below the top
                    // row ran.
                    selectItem = ran + 2;
                    // With no feint the list stays where the stop ended, so the spin and count
                    // streams are ended at once and the result is shown.
                    if (feint == 0) {
                        // 効果音が聞こえる
                        if (soundFlg == true) {
                            soundpool.stop(streamId);
                            soundpool.pause(streamCountId);
                            soundpool.play(soundId[2], 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                        Name result = (Name) listAdapter.getItem(selectItem);
                        categoryName.setText(result.getName());
                        // 一定の遅延があとでボタンの読み込む、SEも同時に
                        Handler handler = new Handler();
                        // After 1500 ms delayStartSound re-enables both buttons and restarts the
                        // music.
                        handler.postDelayed(delayStartSound, 1500);
                    } else {
                        // 揺れが生じる
                        animationFeint = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, stopPoint, Animation.ABSOLUTE, stopPoint + (itemHeight * feint));
                        // The sway runs repeat + 1 times, reversing direction each time, so it
                        // ends shifted after 1 or 3 runs and back in place after 2.
                        animationFeint.setRepeatCount(repeat);
                        // Only when the sway ends shifted are stopPoint and the result moved;
                        // example: feint 1 moves the list down one row, bringing index ran + 1 to
                        // the middle.
                        if (repeat != 1) {
                            stopPoint = stopPoint + (itemHeight * feint);
                            selectItem = ran + 2 - feint;
                        }
                        // The sway waits 500 ms, each run lasts 400 ms, and fillAfter keeps the
                        // final offset.
                        animationFeint.setStartOffset(500);
                        animationFeint.setDuration(400);
                        animationFeint.setFillAfter(true);
                        animationFeint.setInterpolator(new LinearInterpolator());
                        animationFeint.setRepeatMode(Animation.REVERSE);
                        animationFeint.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The spin and count streams end when the sway begins, so only the
                                // sway's own ticks are heard.
                                if (soundFlg == true) {
                                    // 効果音が聞こえる
                                    soundpool.stop(streamId);
                                    soundpool.pause(streamCountId);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // Plays the count sound once per reversal, one tick per sway.
                                if (soundFlg == true) {
                                    // カウントを継続
                                    soundpool.play(soundId[1], 1.0f, 1.0f, 0, 0, 1.0f);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The result is read only here, after the sway, so selectItem
                                // already reflects any shift.
                                if (soundFlg == true) {
                                    // 効果音が聞こえる
                                    soundpool.play(soundId[2], 1.0f, 1.0f, 0, 0, 1.0f);
                                }
                                Name result = (Name) listAdapter.getItem(selectItem);
                                categoryName.setText(result.getName());
                                // 一定の遅延があとでボタンの読み込む、SEも同時に
                                Handler handler = new Handler();
                                handler.postDelayed(delayStartSound, 1500);
                            }
                        });
                        // The sway starts at stopPoint as it was before the shift, the same offset
                        // the stop animation left the list at.
                        listView.setAnimation(animationFeint);
                    }
                }
            });
            // リストビューのアニメーション開始
            listView.startAnimation(animationStop);
        }
    }

    /**
     * 一定の遅延があとで＜賑やかな声＞の読み込む、SEも同時に
     */
    private final Runnable delayStartSound = new Runnable() {
        @Override
        public void run() {
            //BGMが再開する
            if (soundFlg == true) {
                // mediaPlayer is null when onPause ran during the 1500 ms wait.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
            // ボタンが復活する
            toggleButton.setEnabled(true);
            // 解除中の画像に変更
            toggleButton.setBackgroundResource(R.drawable.replay_button1);
            // カテゴリーボタンの制御
            categoryButton.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy so it is released with the screen.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * カテゴリー設定画面をスタートする
     * @param v
     */
    public void changeCategory(View v) {
        // Returning from SettingCategory runs onResume, which reloads select and the list for the
        // chosen category.
        Intent intent = new Intent(this, SettingCategory.class);
        startActivity(intent);
    }

}
