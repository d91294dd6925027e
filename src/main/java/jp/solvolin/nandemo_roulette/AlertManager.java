package jp.solvolin.nandemo_roulette;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * カスタムアラートダイアログ
 *
 */
public class AlertManager {

	private AlertDialog.Builder builder;
	private AlertDialog alert = null;
	private String title;
	private String message;
	private DialogInterface.OnClickListener listener = null;

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public AlertManager(Context context) {
		builder = new AlertDialog.Builder(context);
		title = "";
		message = "";
	}
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param titleId リソースID タイトル
	 * @param messageId リソースID メッセージ文章
	 */
	public AlertManager(Context context, int titleId, int messageId) {
		builder = new AlertDialog.Builder(context);
		// Title and message are only stored here; they reach the builder in show().
		this.setTitle(context.getString(titleId));
		this.setMessage(context.getString(messageId));
	}

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param title String タイトル
	 * @param message String メッセージ文章
	 */
	public AlertManager(Context context, String title, String message) {
		builder = new AlertDialog.Builder(context);
		this.setTitle(title);
		this.setMessage(message);
	}

	/**
	 * ダイアログ表示
	 */
	public void show() {
		// The dialog is built once and cached. Title or message changes made after the first show
		// do not reach it until clear() drops the cached dialog.
		if (alert == null) {
			// メッセージ設定
			builder.setTitle(title);
			builder.setMessage(message);
			// 表示
			alert  = builder.create();
		}
		alert.show();
	}

	/**
	 * ボタン設置
	 * @param textId リソースID 文章
	 */
	public void setPositiveButton(int textId) {
		// Each button captures the listener current at this call, so setListener must come first.
		// A null listener gives a button that only dismisses the dialog.
		builder.setPositiveButton(textId, getListener());
	}

	/**
	 * ボタン設置
	 * @param text String 文章
	 */
	public void setPositiveButton(String text) {
		builder.setPositiveButton(text, listener);
	}

	/**
	 * ボタン設置
	 * @param textId リソースID 文章
	 */
	public void setNegativeButton(int textId) {
		builder.setNegativeButton(textId, getListener());
	}

	/**
	 * ボタン設置
	 * @param text String 文章
	 */
	public void setNegativeButton(String text) {
		builder.setNegativeButton(text, getListener());
	}

	/**
	 * ボタン設置
	 * @param textId リソースID 文章
	 */
	public void setNeutralButton(int textId) {
		builder.setNeutralButton(textId, getListener());
	}

	/**
	 * ボタン設置
	 * @param text String 文章
	 */
	public void setNeutralButton(String text) {
		builder.setNeutralButton(text, getListener());
	}

	/**
	 * タイトルの取得
	 * @return title String タイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * タイトルの設定
	 * @param title String タイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * メッセージの取得
	 * @return message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * メッセージの設定
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * リスナーの取得
	 * @return listener OnClickListener
	 */
	public DialogInterface.OnClickListener getListener() {
		return listener;
	}

	/**
	 * リスナーの設定
	 * @param listener OnClickListener
	 */
	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * ダイアログをクリア
	 */
	public void clear() {
		// Buttons already added to the builder stay, along with the listeners they captured.
		if (listener != null) {
			listener = null;
		}
		if (alert != null) {
			alert = null;
		}
		builder.setTitle("");
		builder.setMessage("");
	}
}
