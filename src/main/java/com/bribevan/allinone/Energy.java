/*
 * Converts an energy amount between two user-chosen units in both directions. onCreate reads the
 * number-format and theme preferences, fills two spinners with the same unit list, restores their
 * last positions from the "convPref" file, and attaches text watchers so that typing in either
 * field calls recalculate for the opposite field. recalculate scales the typed value through a
 * factor table indexed by spinner position. The options menu toggles this screen's class name in a
 * newline-separated favorites list. onResume hides the ad frame while a stored no-ad timestamp
 * lies in the future.
 */
package com.bribevan.allinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

public class Energy extends AppCompatActivity {

    // フィールド
    EditText leftInput;
    EditText rightInput;
    Spinner leftUnitSpinner;
    Spinner rightUnitSpinner;
    /**
     * Holds the value recalculate last parsed, or null when the source text failed to parse; only
     * recalculate reads it.
     */
    Double parsedValue;
    TextWatcher leftWatcher;  // 左入力フィールドの値を監視する
    TextWatcher rightWatcher;  // 右入力フィールドの値を監視する
    String[] unitNames;  // 各単位名（ドロップダウン リストに使う）

    ThemeColors theme;
    NumberFormatter formatter;
    SharedPreferences prefs;

    /**
     * Prefix for the keys that store spinner positions, giving "energy_i_u1" for the left spinner
     * and "energy_i_u2" for the right.
     */
    String prefKeyPrefix = "energy_i_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // プリファレンスを読み込む
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 数字の表記法を設定する
        Locale locale = Locale.getDefault();
        // Any value other than "0", "1" and "2" falls through and keeps the device default locale
        // set just above.
        switch (sharedPref.getString("format", "0")) {
            case "0":  // デフォルト
                locale = Locale.getDefault();
                break;
            case "1":  // indian
                locale = new Locale("en", "in");
                break;
            case "2":  // us
                locale = Locale.US;
                break;
        }
        // The same locale is later passed to DecimalInputHelper.applyLocale for both fields, so
        // the input setup and the formatter that parses the input agree.
        formatter = new NumberFormatter(locale);

        // テーマカラーを設定する
        switch (sharedPref.getString("theme", "0")) {
            // Both "1" and "3" select the dark palette, and any other value, including the default
            // "0", selects classic. setTheme runs before setContentView so the layout is inflated
            // with the chosen theme.
            case "1":
            case "3":  // dark theme
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(2131820759);
                break;
            default:  // classic theme
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(2131820761);
                break;
        }

        // Spinner positions are kept in this separate "convPref" file, not in the default
        // preferences read above.
        prefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);

        // 使用する画面レイアウトを設定する
        setContentView(R.layout.activity_energy);

        // 広告枠を設定する
        new AdBannerLoader(this, (FrameLayout) findViewById(R.id.f_ad_frame_layout)).load();

        // エネルギーの単位名
        unitNames = new String[] {
                getString(2131755280), getString(2131755282), getString(2131755277),
                getString(2131755281), getString(2131755285), getString(2131755283),
                getString(2131755278), getString(2131755276), getString(2131755284),
                getString(2131755279) };

        // 左の単位スピナーを設定する
        leftUnitSpinner = (Spinner)findViewById(R.id.left_unit);
        // スピナーにセットするアダプタを作成
        ArrayAdapter<String> leftAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        leftAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leftUnitSpinner.setAdapter(leftAdapter);
        // アイテムが選択された時の処理を追加する
        leftUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the left unit keeps the right value and recomputes the left field from
                // it.
                recalculate(1);  // UI更新
                // 最後に選択されたスピナーの位置を保存する
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u1", position);
                // commit writes synchronously, so the position is stored before the handler
                // returns.
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 前回選択されたスピナーの位置を復旧する
        int pos = prefs.getInt(prefKeyPrefix + "u1", Arrays.asList(unitNames).indexOf(getString(2131755280)));
        // A stored position at or past the list length would be out of range for the adapter, so
        // it falls back to the first unit.
        if (pos >= unitNames.length) {
            pos = 0;
        }
        leftUnitSpinner.setSelection(pos);

        // 右の単位スピナーを設定する
        rightUnitSpinner = (Spinner)findViewById(R.id.right_unit);
        // スピナーにセットするアダプタを作成
        ArrayAdapter<String> rightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        rightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rightUnitSpinner.setAdapter(rightAdapter);
        // アイテムが選択された時の処理を追加する
        rightUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the right unit keeps the left value and recomputes the right field.
                recalculate(2);  // UI更新
                // 最後に選択されたスピナーの位置を保存する
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(prefKeyPrefix + "u2", position);
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 前回選択されたスピナーの位置を復旧する
        pos = prefs.getInt(prefKeyPrefix + "u2", Arrays.asList(unitNames).indexOf(getString(2131755282)));
        if (pos >= unitNames.length) {
            pos = 0;
        }
        rightUnitSpinner.setSelection(pos);

        // 入力フィールドの値の変更を監視する
        leftWatcher =  new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable e) {
                // Typing on the left writes the right field (target 2); the right watcher below
                // does the reverse with target 1.
                recalculate(2);
            }
        };
        rightWatcher =  new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable e) {
                recalculate(1);
            }
        };

        // 左入力フィールドの設定
        leftInput = (EditText)findViewById(R.id.left_input);
        // 数字入力キーボードだけを表示
        leftInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(leftInput, locale);
        leftInput.addTextChangedListener(leftWatcher);

        // 右入力フィールドの設定
        rightInput = (EditText)findViewById(R.id.right_input);
        // 数字入力キーボードだけを表示
        rightInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        DecimalInputHelper.applyLocale(rightInput, locale);
        rightInput.addTextChangedListener(rightWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 0 of the inflated menu is treated as the favorite star below.
        getMenuInflater().inflate(2131558402, menu);

        // 星ボタンの状態を設定する
        // ハッシュ リストを作成する（要素は改行コードで連結されている）
        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // The favorites list is one string of simple class names joined by newlines. When the key
        // is absent, the star keeps the icon set in the menu resource.
        String hashListStr = sharedPref.getString("fav_list_debug", null);
        // 現在の画面のクラス名を取得する
        String className = this.getClass().getSimpleName();
        // お気に入り リストに含まれているかを判定する
        if (hashListStr != null) {
            List<String> hashList = Arrays.asList(hashListStr.split("\n"));
            // Matching is by exact simple class name, so only the entry "Energy" marks this
            // screen.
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
        // Toggles this screen in the favorites list and flips the star icon; any other item goes
        // to the superclass.
        if (item.getItemId() == R.id.action_fav) {
            // お気に入り リスト保存用のプリファレンス オブジェクトを取得する
            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            // ハッシュ リストを取得し、ついでに現在の画面のクラス名を取得する
            String hashListStr = sharedPref.getString("fav_list_debug", null);
            String className = this.getClass().getSimpleName();

            if (hashListStr != null) {
                String[] hashList = hashListStr.split("\n");  // スプリット結果は NULL にはなり得ない
                // If the name is present it is removed; otherwise it is appended after a newline,
                // so "Length" becomes "Length\nEnergy".
                if (Arrays.asList(hashList).contains(className)) {
                    // すでにお気に入りに登録されている場合は現在の画面のクラス名をハッシュ リストから削除する
                    // 改めてハッシュ リストを作成する
                    String newListStr = "";
                    // Rebuilds the list without this class name and drops every copy of it. Each
                    // kept entry is followed by a newline, so "Energy\nLength" yields "Length\n",
                    // and the trim below removes the trailing newline.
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
                // No list is stored yet, so the list becomes just this class name.
                hashListStr = className;
                // お気に入りに登録したことを表示する
                Toast.makeText(getApplicationContext(), getString(2131755039), Toast.LENGTH_SHORT).show();
                // チェックを入れる
                item.setIcon(2131230810);
            }
            // ハッシュ リストが空だったら NULL にする
            if (hashListStr.equals("")) {
                // Removing the only entry leaves an empty string, which is stored as null.
                // putString with null removes the key, so onCreateOptionsMenu then finds no list.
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
        // A stored 0, which is also the default when the key is missing, means there is no ad-free
        // period, so the ad frame is shown.
        if (noAdTimestamp != 0) {
            // Converts the milliseconds left until the no-ad deadline into hours. Only the sign
            // matters: a past deadline shows the ad, and one now or later hides it.
            double remaining = ((double)noAdTimestamp - System.currentTimeMillis()) / (1000 * 60 * 60);
            if (remaining < 0) {
                // 広告を表示する
                findViewById(R.id.f_ad_frame_layout).setVisibility(View.VISIBLE);
            } else {
                // 広告を非表示にする
                findViewById(R.id.f_ad_frame_layout).setVisibility(View.GONE);
            }
        } else {
            // 広告を表示する
            findViewById(R.id.f_ad_frame_layout).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * target 1 reads the right field and writes the left; target 2 reads the left and writes the right.
     * Any other value does nothing.
     */
    public void recalculate(int target) {
        // 各単位のジュール換算係数（unitNames と同じ順序）
        final double[] factors = {1, 1000, 4.184, 4184, 3600, 3600000, 1.6022e-19, 1055.06, 1.054804e8, 1.3558179483314003};
        // factors is indexed by spinner position, so its order must match unitNames. A value is
        // multiplied by its source factor and divided by the target factor. For example, 2 with
        // source factor 1000 and target factor 4.184 gives 2 * 1000 / 4.184 ≈ 478.01 before
        // HtmlHelper.round.
        if (target == 1) {
            // 右の欄から左の欄へ
            try {
                // A NumberFormatException from parsing leaves parsedValue null, and the left field
                // is then cleared instead of being given a number.
                parsedValue = formatter.parse(rightInput.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                // 無効入力の場合
                parsedValue = null;
            }
            if (parsedValue != null) {
                double result = HtmlHelper.round(parsedValue * factors[rightUnitSpinner.getSelectedItemPosition()] / factors[leftUnitSpinner.getSelectedItemPosition()]);
                // 変換単位の値を代入
                leftInput.removeTextChangedListener(leftWatcher);  // 今だけ TextWatcher を無効にする
                // Any '.' in the formatted result is replaced with the formatter's decimal
                // separator, so the text written uses the same separator the user types.
                final String resultStr = HtmlHelper.format(result).replace('.', formatter.decimalSeparator);
                // The left watcher is detached around this setText. Otherwise the write would fire
                // recalculate(2) and rewrite the right field the user is typing in.
                leftInput.setText(resultStr);
                leftInput.addTextChangedListener(leftWatcher);  // 有効に戻す
            } else {
                leftInput.removeTextChangedListener(leftWatcher);  // 今だけ TextWatcher を無効にする
                // Clearing uses the same detach, set and reattach steps, so an empty left field
                // does not in turn clear the right field.
                leftInput.setText("");
                leftInput.addTextChangedListener(leftWatcher);  // 有効に戻す
            }
        } else if (target == 2) {
            // 左の欄から右の欄へ
            try {
                // Mirrors the branch above: it parses the left field and writes the right one,
                // detaching the right watcher around its setText.
                parsedValue = formatter.parse(leftInput.getText().toString()).doubleValue();
            } catch (NumberFormatException e) {
                // 無効入力の場合
                parsedValue = null;
            }
            if (parsedValue != null) {
                double result = HtmlHelper.round(parsedValue * factors[leftUnitSpinner.getSelectedItemPosition()] / factors[rightUnitSpinner.getSelectedItemPosition()]);
                // 変換単位の値を代入
                rightInput.removeTextChangedListener(rightWatcher);  // 今だけ TextWatcher を無効にする
                final String resultStr = HtmlHelper.format(result).replace('.', formatter.decimalSeparator);
                rightInput.setText(resultStr);
                rightInput.addTextChangedListener(rightWatcher);  // 有効に戻す
            } else {
                rightInput.removeTextChangedListener(rightWatcher);  // 今だけ TextWatcher を無効にする
                rightInput.setText("");
                rightInput.addTextChangedListener(rightWatcher);  // 有効に戻す
            }
        }
    }
}
