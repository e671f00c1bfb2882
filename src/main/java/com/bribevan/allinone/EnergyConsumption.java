/*
 * Estimates an appliance's electricity use from its wattage and daily running time. calculateUnits
 * reads the watts, hours and minutes fields and computes kilowatt-hours per day, month and year.
 * It writes them as HTML coloured by the ThemeColors and formatted by the NumberFormatter that
 * onCreate builds, so onCreate must run before calculateUnits. onCreate also loads an AdMob banner
 * into the footer. The options menu keeps the same newline-separated favorites list as Energy, and
 * onResume hides the footer ad while a stored no-ad timestamp is in the future.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.HtmlHelper;

public class EnergyConsumption extends AppCompatActivity {

	// フィールド
	EditText wattsInput;
	EditText minutesInput;
	EditText hoursInput;
	TextView resultView;

	NumberFormatter formatter;
	ThemeColors theme;

	/**
	 * The views are looked up on every call rather than in onCreate, so the fields above are set
	 * only after the first calculation.
	 */
	public void calculateUnits(View v) {

		// hide soft keyboard
		HtmlHelper.hideKeyboard(this);

		// find UI ID
		wattsInput = (EditText)findViewById(R.id.enh_watts);
		hoursInput = (EditText)findViewById(R.id.enh_hours);
		minutesInput = (EditText)findViewById(R.id.enh_minutes);
		resultView = (TextView)findViewById(R.id.enh_resultView);

		// テキスト入力を整数値に変換する
		int watts = 0;  // 消費電力
		int hours = 0;  // 使用時間・時間数
		int minutes = 0;  // 使用時間・分数
		boolean isError = false;
		// A non-integer or empty watts or hours value marks an error. Minutes are parsed
		// separately, so a bad or blank minutes field just counts as 0.
		try {
			watts = Integer.parseInt(wattsInput.getText().toString());
			hours = Integer.parseInt(hoursInput.getText().toString());
		} catch (NumberFormatException e) {
			isError = true;
		}
		try {
			minutes = Integer.parseInt(minutesInput.getText().toString());
		} catch (NumberFormatException e) {
		}

		// 推計 kWh を出力する
		String resultStr = "";
		// dayKwh = watts / 1000 * total minutes / 60, and dividing by 1000d makes the arithmetic
		// floating point. For 1500 W over 2 h 30 min: 1.5 * 150 / 60 = 3.75 kWh per day.
		if (!isError) {
			// 1日あたりの使用電力 (kWh) を計算
			double dayKwh = watts / 1000d * (hours * 60 + minutes) / 60.0;
			// 結果を整形して出力する
			resultStr += getString(2131755727) + ":<br>";
			resultStr += "<font color=" + theme.getHighlightColor() + ">" + getString(2131755440) + ": " + "</font>";
			// Each figure is rounded to two decimals with Math.round(x * 100) / 100. The monthly
			// line uses 30 days (3.75 gives 112.5) and the yearly line uses 365 days (1368.75).
			resultStr += formatter.format(Math.round(dayKwh * 100.0) / 100.0) + "<br>";
			resultStr += "<font color=" + theme.getHighlightColor() + ">" + getString(2131755442) + ": " + "</font>";
			resultStr += formatter.format(Math.round(30.0 * dayKwh * 100.0) / 100.0) + "<br>";
			resultStr += "<font color=" + theme.getHighlightColor() + ">" + getString(2131755445) + ": " + "</font>";
			resultStr += formatter.format(Math.round(dayKwh * 365.0 * 100.0) / 100.0) + "<br>";
		} else {
			// エラー文を出力する
			resultStr += "<font color=" + theme.getErrorColor() + " >";
			resultStr += getString(2131755771);
			resultStr += "</font>";
		}
		// FROM_HTML_MODE_LEGACY renders the font colour tags and <br> breaks built above.
		resultView.setText(Html.fromHtml(resultStr, Html.FROM_HTML_MODE_LEGACY));
	}


	/**
	 * The suppression covers the deprecated android.preference.PreferenceManager used here to read
	 * the default preferences.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// プリファレンスを読み込む
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// 数字の表記法を設定する
		switch (sharedPref.getString("format", "0")) {
			case "0":  // デフォルト
				// The default value "0" uses the no-argument constructor; "1" and "2" pass an
				// explicit locale.
				formatter = new NumberFormatter();
				break;
			case "1":  // indian
				formatter = new NumberFormatter(new Locale("en", "in"));
				break;
			case "2":  // us
				formatter = new NumberFormatter(Locale.US);
				break;
		}

		// テーマカラーを設定する
		switch (sharedPref.getString("theme", "0")) {
			// Only "1" selects the dark palette and every other value gets classic. setTheme comes
			// before setContentView so the layout inflates with the chosen theme.
			case "1":  // dark theme
				theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
				setTheme(2131820759);
				break;
			default:  // classic theme
				theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
				setTheme(2131820761);
				break;
		}

		// 画面レイアウトを設定する
		setContentView(2131492918);

		// 広告を有効にする
		// setup admob
		AdView adView = (AdView) findViewById(R.id.ad_footer);
		// The request carries a content URL for ad targeting and is then loaded into the footer
		// AdView.
		AdRequest adRequest = new AdRequest.Builder()
				.setContentUrl("http://unitsite.example/energy-consumption.php")
				.build();
		adView.loadAd(adRequest);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Same star-icon logic as Energy: item 0 shows whether this class's simple name is in the
		// favorites list, and the icon is left as inflated when no list is stored.
		getMenuInflater().inflate(2131558402, menu);

		// 星ボタンの状態を設定する
		// ハッシュ リストを作成する（要素は改行コードで連結されている）
		SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
		String hashListStr = sharedPref.getString("fav_list_debug", null);
		// 現在の画面のクラス名を取得する
		String className = this.getClass().getSimpleName();
		// お気に入り リストに含まれているかを判定する
		if (hashListStr != null) {
			List<String> hashList = Arrays.asList(hashListStr.split("\n"));
			if (hashList.contains(className)) {
				// お気に入りに登録されている場合はボタンにチェックを入れる
				menu.getItem(0).setIcon(2131230810);
			} else {
				// お気に入りに登録されていない場合はチェックを外す
				menu.getItem(0).setIcon(2131230809);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle mirrors Energy: it removes every copy of the name or appends it, stores null
		// when the list becomes empty, and otherwise trims the trailing newline before committing.
		if (item.getItemId() == R.id.action_fav) {
			// お気に入り リスト保存用のプリファレンス オブジェクトを取得する
			SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
			// ハッシュ リストを取得し、ついでに現在の画面のクラス名を取得する
			String hashListStr = sharedPref.getString("fav_list_debug", null);
			String className = this.getClass().getSimpleName();

			if (hashListStr != null) {
				String[] hashList = hashListStr.split("\n");  // スプリット結果は NULL にはなり得ない
				if (Arrays.asList(hashList).contains(className)) {
					// すでにお気に入りに登録されている場合は現在の画面のクラス名をハッシュ リストから削除する
					// 改めてハッシュ リストを作成する
					String newListStr = "";
					for (int i=0; i<hashList.length;i++) {
						if (!hashList[i].equals(className)) {
							newListStr += hashList[i] + "\n";
						}
					}
					hashListStr = newListStr;
					// お気に入り登録を外したことを表示する
					Toast.makeText(getApplicationContext(), getString(2131755603), Toast.LENGTH_SHORT).show();
					// チェックを外す
					item.setIcon(2131230809);
				} else {
					// ハッシュ リストの末尾に加える
					hashListStr += "\n" + className;
					// お気に入りに登録したことを表示する
					Toast.makeText(getApplicationContext(), getString(2131755039), Toast.LENGTH_SHORT).show();
					// チェックを入れる
					item.setIcon(2131230810);
				}
			} else {
				hashListStr = className;
				// お気に入りに登録したことを表示する
				Toast.makeText(getApplicationContext(), getString(2131755039), Toast.LENGTH_SHORT).show();
				// チェックを入れる
				item.setIcon(2131230810);
			}
			// ハッシュ リストが空だったら NULL にする
			if (hashListStr.equals("")) {
				hashListStr = null;
			} else {
				// 末尾の改行をトリムしておく
				hashListStr = hashListStr.trim();
			}
			// ハッシュ リストを保存する
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("fav_list_debug", hashListStr);
			editor.commit();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		SharedPreferences savedPref = getSharedPreferences("saved_data", MODE_PRIVATE);
		long noAdTimestamp = savedPref.getLong("noad_until", 0);
		if (noAdTimestamp != 0) {
			// Same rule as Energy, applied to the ad_footer view: a future deadline hides it, and
			// a past deadline or a missing (0) value shows it.
			double remaining = ((double)noAdTimestamp - System.currentTimeMillis()) / (1000 * 60 * 60);
			if (remaining < 0) {
				// 広告を表示する
				findViewById(R.id.ad_footer).setVisibility(View.VISIBLE);
			} else {
				// 広告を非表示にする
				findViewById(R.id.ad_footer).setVisibility(View.GONE);
			}
		} else {
			// 広告を表示する
			findViewById(R.id.ad_footer).setVisibility(View.VISIBLE);
		}
		super.onResume();
	}


}
