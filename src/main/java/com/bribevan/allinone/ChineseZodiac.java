/*
 * Activity that turns a birth date into a Chinese zodiac sign and element, with a favorites toggle
 * and an ad banner. The user taps a field, showDatePickerDialog opens a DatePickerFragment seeded
 * with that field's date, and the fragment calls back onDateChosen, which writes the formatted
 * date and runs updateZodiac. selectedViewId carries the tapped view id across that round trip
 * and, through the saved state bundle, across recreation. updateZodiac parses the field text with
 * the shared dateFormat, looks the year up in a fixed table and renders the result with colors
 * from the theme picked in onCreate. The options menu adds or removes this activity's simple class
 * name in a newline-separated list in the "favorites" preferences, and onResume hides the banner
 * while a stored no-ad expiry time is still in the future.
 */
package com.bribevan.allinone;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import util.HtmlHelper;

/**
 * Passed as the listener when a picker is created, so the picker's result arrives in onDateChosen.
 */
public class ChineseZodiac extends AppCompatActivity implements DatePickerFragment.DateSelectedListener{
    /**
     * Id of the view last tapped to open the picker; 0 until one is tapped or restored, in which
     * case onDateChosen matches no case and only recomputes the result.
     */
    int selectedViewId;
    EditText dateInput;
    TextView resultView;
    /**
     * Locale default date format used both to write a chosen date into the field and to parse the
     * field back, so the text is read in the same form it was written; text that does not match
     * throws ParseException, which both callers ignore.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Assigned in onCreate from the stored theme choice; updateZodiac reads its highlight and
     * error colors, so it must not run before onCreate.
     */
    ThemeColors theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An open date picker comes back after a rotation; the saved id tells onDateChosen which
        // field the date fills.
        if (savedInstanceState != null) selectedViewId = savedInstanceState.getInt("selectedViewId");

        // The "theme" preference holds a string: "1" picks the dark style, while "0", a missing
        // value and any unknown value fall to the classic one. setTheme runs before setContentView
        // so the layout inflates with the chosen theme.
        SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(this);
        String curTheme = sPreference.getString("theme", "0");
        switch(curTheme){
            case "0":
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                this.setTheme(2131820761);
                break;
            case "1":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                this.setTheme(2131820759);
                break;
        }

        setContentView(R.layout.activity_chinese_zodiac);

        //------ADVERTISEMENT PART------------------//
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // The request is built and loaded right away; whether the banner is visible is decided
        // separately in onResume.
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://bribevan.com/chinese-zodiac.php").build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actions, menu);

        // Favorites are stored under "fav_list_debug" as one string of class simple names
        // separated by newlines. When this activity's name is in the list, the first menu item
        // gets the filled heart, otherwise the outlined one; with no list stored at all, the icon
        // stays as inflated from the menu resource.
        SharedPreferences sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE);
        String fav = sharedPreferences.getString("fav_list_debug", null);
        String activity_name = getClass().getSimpleName();
        if(fav!=null){
            String[] fav_list = fav.split("\n");
            if(Arrays.asList(fav_list).contains(activity_name)){
                menu.getItem(0).setIcon(R.drawable.ic_favorite_white_36dp);
            }else menu.getItem(0).setIcon(R.drawable.ic_favorite_border_white_36dp);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each tap switches this activity's membership in the favorites list and sets the icon to
        // match the new state.
        if(id == R.id.action_favorites){
            //use SharedPreferences to store data
            SharedPreferences sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE);
            String fav = sharedPreferences.getString("fav_list_debug", null);
            String activity_name = getClass().getSimpleName();
            if(fav!=null){
                String[] fav_list = fav.split("\n");
                if(Arrays.asList(fav_list).contains(activity_name)){
                    // Removal rebuilds the list from every other entry, each followed by a
                    // newline, so all copies of this name are dropped. Example:
                    // "A\nChineseZodiac\nB" gives "A\nB\n", which the trim below turns into
                    // "A\nB".
                    String temp = "";
                    for(int i=0; i< fav_list.length; i++){
                        if(!fav_list[i].equals(activity_name)){
                            //add back the activity to temp but not to contain the activity name
                            temp += fav_list[i]+"\n";
                        }
                    }
                    fav = temp; //update new list
                    Toast.makeText(getApplicationContext(), getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_border_white_36dp);
                }else{
                    // Appends after a newline; the stored list is never an empty string, since an
                    // emptied list is saved as null below, so no blank entry is created here.
                    fav = fav + "\n" + activity_name;
                    Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_white_36dp);
                }
            }else{
                // No list stored yet, so this name becomes the whole list.
                fav = activity_name;
                Toast.makeText(getApplicationContext(), getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.ic_favorite_white_36dp);
            }

            // strip leftover newlines; an empty list is stored as null
            if(!fav.equals("")) fav = fav.trim();
            else fav = null;
            // When this activity was the only entry, temp stayed "" and null is written, so the
            // next read takes the fav == null branch. commit writes synchronously, so the stored
            // list is updated before this method returns.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fav_list_debug", fav);
            editor.commit();

            return true;
        }

        // Items other than the favorites toggle go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        // "noad_until" holds a wall-clock time in milliseconds; the default 0 means no value was
        // ever stored, and the banner is shown.
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", MODE_PRIVATE);
        long nextTime = sharedPreferences.getLong("noad_until", 0);
        // First check if never buy no ad package before
        if(nextTime != 0){
            long curTime = System.currentTimeMillis();
            long timeLeft = nextTime - curTime;
            // Example: an expiry two hours ahead gives timeLeft 7,200,000 ms and hoursLeft 2.0, so
            // the banner is hidden; once that time passes, hoursLeft turns negative and the banner
            // shows again on the next resume. A value of exactly zero still counts as active.
            double hoursLeft = timeLeft / (1000.0 * 60 * 60);
            if(hoursLeft < 0){
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }else findViewById(R.id.adView).setVisibility(View.GONE);
        }else findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();
    }

    /**
     * Receives the tapped view; its id is kept for onDateChosen, because the picker's callback
     * only carries the date, not which field opened it.
     */
    public void showDatePickerDialog(View view){
        selectedViewId = view.getId();
        // Start from today; Calendar.MONTH is zero-based and is handed to the fragment unchanged.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        switch(selectedViewId){
            case R.id.edit_date_of_birth:
                dateInput = (EditText)findViewById(R.id.edit_date_of_birth_value);
                String curDate = dateInput.getText().toString();
                // Reopening the picker shows the date already in the field when it parses; an
                // empty or unparsable field leaves today's date in place.
                try {
                    c.setTime(dateFormat.parse(curDate));
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }
                catch (ParseException e) {
                    //use the current date
                }
                break;
        }
        // The array order is year, zero-based month, day of month.
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(this, new int[]{year, month, day});
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the tapped id so a picker that is still open after recreation fills the right
        // field once onCreate restores it.
        outState.putInt("selectedViewId", selectedViewId);
    }

    @Override
    public void onDateChosen(Date date){
        // Only the birth-date field is handled; any other id leaves all text as it is.
        switch(selectedViewId){
            case R.id.edit_date_of_birth:
                dateInput = (EditText)findViewById(R.id.edit_date_of_birth_value);
                dateInput.setText(dateFormat.format(date));

                break;
        }
        // Runs for every chosen date and reads the value back from the field rather than using the
        // Date argument.
        updateZodiac();
    }

    /**
     * Reads the date field and shows the sign and element, or an error message when the year is
     * outside the table.
     */
    public void updateZodiac(){
        // One row per year from 1924: day of the New Year counted from Jan 1 (February days add 31),
        // sign before and sign from that day; rows 0-9 also hold the element before and from that day.
        String[][] dates = {
                {"36", this.getString(2131755114), this.getString(2131755116), this.getString(2131755108), this.getString(2131755104)},
                {"24", this.getString(2131755116), this.getString(2131755113), this.getString(2131755104), this.getString(2131755109)},
                {"44", this.getString(2131755113), this.getString(2131755119), this.getString(2131755109), this.getString(2131755101)},
                {"33", this.getString(2131755119), this.getString(2131755115), this.getString(2131755101), this.getString(2131755106)},
                {"23", this.getString(2131755115), this.getString(2131755099), this.getString(2131755106), this.getString(2131755100)},
                {"41", this.getString(2131755099), this.getString(2131755118), this.getString(2131755100), this.getString(2131755105)},
                {"30", this.getString(2131755118), this.getString(2131755111), this.getString(2131755105), this.getString(2131755102)},
                {"48", this.getString(2131755111), this.getString(2131755110), this.getString(2131755102), this.getString(2131755107)},
                {"37", this.getString(2131755110), this.getString(2131755112), this.getString(2131755107), this.getString(2131755103)},
                {"26", this.getString(2131755112), this.getString(2131755117), this.getString(2131755103), this.getString(2131755108)},
                {"45", this.getString(2131755117), this.getString(2131755098), this.getString(2131755108), this.getString(2131755104)},
                {"35", this.getString(2131755098), this.getString(2131755114), this.getString(2131755104), this.getString(2131755109)},

                {"24", this.getString(2131755114), this.getString(2131755116), this.getString(2131755109), this.getString(2131755101)},
                {"42", this.getString(2131755116), this.getString(2131755113), this.getString(2131755101), this.getString(2131755106)},
                {"31", this.getString(2131755113), this.getString(2131755119)},
                {"50", this.getString(2131755119), this.getString(2131755115)},
                {"39", this.getString(2131755115), this.getString(2131755099)},
                {"27", this.getString(2131755099), this.getString(2131755118)},
                {"46", this.getString(2131755118), this.getString(2131755111)},
                {"36", this.getString(2131755111), this.getString(2131755110)},
                {"25", this.getString(2131755110), this.getString(2131755112)},
                {"44", this.getString(2131755112), this.getString(2131755117)},
                {"33", this.getString(2131755117), this.getString(2131755098)},
                {"22", this.getString(2131755098), this.getString(2131755114)},

                {"41", this.getString(2131755114), this.getString(2131755116)},
                {"29", this.getString(2131755116), this.getString(2131755113)},
                {"48", this.getString(2131755113), this.getString(2131755119)},
                {"37", this.getString(2131755119), this.getString(2131755115)},
                {"27", this.getString(2131755115), this.getString(2131755099)},
                {"45", this.getString(2131755099), this.getString(2131755118)},
                {"34", this.getString(2131755118), this.getString(2131755111)},
                {"24", this.getString(2131755111), this.getString(2131755110)},
                {"43", this.getString(2131755110), this.getString(2131755112)},
                {"31", this.getString(2131755112), this.getString(2131755117)},
                {"49", this.getString(2131755117), this.getString(2131755098)},
                {"39", this.getString(2131755098), this.getString(2131755114)},

                {"28", this.getString(2131755114), this.getString(2131755116)},
                {"46", this.getString(2131755116), this.getString(2131755113)},
                {"36", this.getString(2131755113), this.getString(2131755119)},
                {"25", this.getString(2131755119), this.getString(2131755115)},
                {"44", this.getString(2131755115), this.getString(2131755099)},
                {"33", this.getString(2131755099), this.getString(2131755118)},
                {"21", this.getString(2131755118), this.getString(2131755111)},
                {"40", this.getString(2131755111), this.getString(2131755110)},
                {"30", this.getString(2131755110), this.getString(2131755112)},
                {"48", this.getString(2131755112), this.getString(2131755117)},
                {"37", this.getString(2131755117), this.getString(2131755098)},
                {"27", this.getString(2131755098), this.getString(2131755114)},

                {"46", this.getString(2131755114), this.getString(2131755116)},
                {"34", this.getString(2131755116), this.getString(2131755113)},
                {"23", this.getString(2131755113), this.getString(2131755119)},
                {"42", this.getString(2131755119), this.getString(2131755115)},
                {"31", this.getString(2131755115), this.getString(2131755099)},
                {"49", this.getString(2131755099), this.getString(2131755118)},
                {"38", this.getString(2131755118), this.getString(2131755111)},
                {"28", this.getString(2131755111), this.getString(2131755110)},
                {"47", this.getString(2131755110), this.getString(2131755112)},
                {"36", this.getString(2131755112), this.getString(2131755117)},
                {"25", this.getString(2131755117), this.getString(2131755098)},
                {"44", this.getString(2131755098), this.getString(2131755114)},

                {"33", this.getString(2131755114), this.getString(2131755116)},
                {"51", this.getString(2131755116), this.getString(2131755113)},
                {"40", this.getString(2131755113), this.getString(2131755119)},
                {"29", this.getString(2131755119), this.getString(2131755115)},
                {"48", this.getString(2131755115), this.getString(2131755099)},
                {"37", this.getString(2131755099), this.getString(2131755118)},
                {"27", this.getString(2131755118), this.getString(2131755111)},
                {"46", this.getString(2131755111), this.getString(2131755110)},
                {"35", this.getString(2131755110), this.getString(2131755112)},
                {"23", this.getString(2131755112), this.getString(2131755117)},
                {"41", this.getString(2131755117), this.getString(2131755098)},
                {"31", this.getString(2131755098), this.getString(2131755114)},

                {"50", this.getString(2131755114), this.getString(2131755116)},
                {"38", this.getString(2131755116), this.getString(2131755113)},
                {"28", this.getString(2131755113), this.getString(2131755119)},
                {"47", this.getString(2131755119), this.getString(2131755115)},
                {"36", this.getString(2131755115), this.getString(2131755099)},
                {"24", this.getString(2131755099), this.getString(2131755118)},
                {"43", this.getString(2131755118), this.getString(2131755111)},
                {"32", this.getString(2131755111), this.getString(2131755110)},
                {"22", this.getString(2131755110), this.getString(2131755112)},
                {"40", this.getString(2131755112), this.getString(2131755117)},
                {"29", this.getString(2131755117), this.getString(2131755098)},
                {"49", this.getString(2131755098), this.getString(2131755114)},

                {"38", this.getString(2131755114), this.getString(2131755116)},
                {"26", this.getString(2131755116), this.getString(2131755113)},
                {"45", this.getString(2131755113), this.getString(2131755119)},
                {"34", this.getString(2131755119), this.getString(2131755115)},
                {"23", this.getString(2131755115), this.getString(2131755099)},
                {"41", this.getString(2131755099), this.getString(2131755118)},
                {"31", this.getString(2131755118), this.getString(2131755111)},
                {"50", this.getString(2131755111), this.getString(2131755110)},
                {"39", this.getString(2131755110), this.getString(2131755112)},
                {"28", this.getString(2131755112), this.getString(2131755117)},
                {"47", this.getString(2131755117), this.getString(2131755098)},
                {"36", this.getString(2131755098), this.getString(2131755114)},

                {"25", this.getString(2131755114), this.getString(2131755116)},
                {"43", this.getString(2131755116), this.getString(2131755113)},
                {"32", this.getString(2131755113), this.getString(2131755119)},
                {"22", this.getString(2131755119), this.getString(2131755115)},
                {"41", this.getString(2131755115), this.getString(2131755099)},
                {"29", this.getString(2131755099), this.getString(2131755118)},
                {"48", this.getString(2131755118), this.getString(2131755111)},
                {"37", this.getString(2131755111), this.getString(2131755110)},
                {"26", this.getString(2131755110), this.getString(2131755112)},
                {"44", this.getString(2131755112), this.getString(2131755117)},
                {"34", this.getString(2131755117), this.getString(2131755098)},
                {"23", this.getString(2131755098), this.getString(2131755114)},

                {"42", this.getString(2131755114), this.getString(2131755116)},
                {"31", this.getString(2131755116), this.getString(2131755113)},
                {"50", this.getString(2131755113), this.getString(2131755119)},
                {"39", this.getString(2131755119), this.getString(2131755115)},
                {"28", this.getString(2131755115), this.getString(2131755099)},
                {"46", this.getString(2131755099), this.getString(2131755118)},
                {"35", this.getString(2131755118), this.getString(2131755111)},
                {"24", this.getString(2131755111), this.getString(2131755110)},
                {"43", this.getString(2131755110), this.getString(2131755112)},
                {"32", this.getString(2131755112), this.getString(2131755117)},
                {"22", this.getString(2131755117), this.getString(2131755098)},
                {"41", this.getString(2131755098), this.getString(2131755114)},
        };

        // Views are looked up on each call, so this works whether it is reached from onDateChosen
        // or elsewhere.
        resultView = (TextView) findViewById(R.id.zodiac_result);
        dateInput = (EditText)findViewById(R.id.edit_date_of_birth_value);
        String curDate = dateInput.getText().toString();
        try {
            // A parse failure jumps to the empty catch, leaving whatever result was shown before.
            Date dateObj = dateFormat.parse(curDate);
            Calendar c = Calendar.getInstance();
            c.setTime(dateObj);
            int birthYear = c.get(Calendar.YEAR);
            // Month is made 1-based here, so 1 is January and 2 is February.
            int birthMonth = c.get(Calendar.MONTH) + 1;
            int birthDay = c.get(Calendar.DAY_OF_MONTH);
            String birthZodiac = "";
            String birthElement = "";

            // The table has ten blocks of twelve rows, 120 in all, covering 1924 to 2043, so this
            // check keeps the row index within 0 to 119. The two bounds are passed as format
            // arguments to the message.
            if(birthYear < 1924 || birthYear > 2043){
                resultView.setText(HtmlHelper.fromHtml("<font color=" + theme.getErrorColor() + " >" +
                        this.getString(2131755756, "1924", "2043") + "!</font>"));
                return;
            }else{
                // Row index is years since 1924. Only rows 0 to 9 carry element columns, so the
                // element is taken from row zodiac % 10, reusing that row's pair for every tenth
                // year.
                int zodiac = birthYear - 1924;
                int element = zodiac % 10;
                // In January and February the birthday is compared with the row's start day
                // counted from January 1, with February days shifted by 31. Example: 10 February
                // 1950 gives zodiac 26, whose start is "48"; 10 + 31 = 41 is below 48, so the sign
                // is dates[26][1] and the element dates[6][3]. On or after the start day the later
                // columns are used.
                if (birthMonth <= 2) {
                    if (birthMonth == 1) {
                        if (birthDay < Integer.parseInt(dates[zodiac][0])) {
                            birthZodiac = dates[zodiac][1];
                        } else birthZodiac = dates[zodiac][2];
                    } else if (birthMonth == 2) {
                        if (birthDay + 31 < Integer.parseInt(dates[zodiac][0])) {
                            birthZodiac = dates[zodiac][1];
                        } else birthZodiac = dates[zodiac][2];
                    }
                    // The element test also compares against the birth year's row, not the element
                    // row, so sign and element switch on the same day.
                    if (birthMonth == 1) {
                        if (birthDay < Integer.parseInt(dates[zodiac][0])) {
                            birthElement = dates[element][3];
                        } else birthElement = dates[element][4];
                    } else if (birthMonth == 2) {
                        if (birthDay + 31 < Integer.parseInt(dates[zodiac][0])) {
                            birthElement = dates[element][3];
                        } else birthElement = dates[element][4];
                    }
                }else {
                    // From March on the birthday is always past the start day, since every start
                    // value in the table is at most 51, which is 20 February.
                    birthZodiac = dates[zodiac][2];
                    birthElement = dates[element][4];
                }
                // Upper-cases only the first character of the sign; the element text is shown as
                // stored.
                birthZodiac = birthZodiac.substring(0, 1).toUpperCase() + birthZodiac.substring(1,birthZodiac.length());
                // Each label is wrapped in a font tag with the theme's highlight color and the
                // markup goes through HtmlHelper so the tags are rendered, with a line break
                // between sign and element.
                resultView.setText(HtmlHelper.fromHtml("<font color=" + theme.getHighlightColor() + ">"
                    + this.getString(2131755725) + ": " + "</font>" + birthZodiac + "<br>" +
                    "<font color=" + theme.getHighlightColor() + ">"
                    + this.getString(2131755724) + ": " + "</font>" + birthElement));
            }
        }
        catch (ParseException e) {
            // unparsable date: leave the result unchanged
        }
    }
}
