/*
 * Builds an amortisation table from loan terms passed in the launching Intent and shows one row
 * per instalment with interest, principal and remaining balance. onCreate computes a fixed
 * instalment from an effective rate per instalment, then walks the balance down, adding a view row
 * and a matching tab-separated text line for each period. The accumulated text is what the share
 * menu action sends as plain text. Number style and theme come from the default preferences, and
 * the ad banner is hidden while a stored ad-free deadline is still ahead.
 */
package com.bribevan.allinone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

import util.HtmlHelper;

public class LoanSchedule extends AppCompatActivity {
    LinearLayout rowContainer;
    NumberFormatter numberFormat;
    /**
     * Starts with a tab-separated header; onCreate appends one line per instalment and the share
     * action sends the whole string.
     */
    String scheduleText="Sl.\tInterest\tPrincipal\tBalance\n";
    ThemeColors themeHelper;
    /**
     * Column weights are 0.5, 1, 1 and 1, so the serial number takes 0.5/3.5, one seventh of the
     * row width.
     */
    private LinearLayout makeRow(int slno, String interest, String principal, String balance) {
        LinearLayout ll = new LinearLayout(this);
        ll.addView(makeCell(""+slno, 0.5f));
        ll.addView(makeCell(interest, 1.0f));
        ll.addView(makeCell(principal, 1.0f));
        ll.addView(makeCell(balance, 1.0f));

        ll.setOrientation(LinearLayout.HORIZONTAL);
        return ll;
    }

    private TextView makeCell(String text, float weight) {
        TextView cell = new TextView(this);
        // A width of 0 with a weight makes the LinearLayout split the row width by weight instead
        // of by text length, keeping columns aligned across rows.
        cell.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        cell.setText(HtmlHelper.fromHtml(text));
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        return cell;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String opt = prefs.getString("format", "0");
        switch (opt) {
            case "0":
                numberFormat = new NumberFormatter();
                break;
            case "1":
                numberFormat = new NumberFormatter(new Locale("en","in"));
                break;
            case "2":
                numberFormat = new NumberFormatter(Locale.US);
                break;
        }
        String theme = prefs.getString("theme","0");
        switch (theme) {
            case "1":
            case "3":
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppThemeDark);
                break;
            default:
                themeHelper = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppThemeLight);
                break;
        }
        setContentView(R.layout.activity_loan_schedule);
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().setContentUrl("http://finance-tools.example/mortgage.php").build());
        rowContainer=findViewById(R.id.rows);
        Intent intent = getIntent();
        // Extras: n is instalments per year, f (m) the compounding periods per year, r the annual
        // rate in percent, p the principal and t the term; when t_opt is 0 the term is in years
        // and becomes t × n instalments.
        int n=intent.getIntExtra("n", 0);
        double m=intent.getDoubleExtra("f", 0);
        double r=intent.getDoubleExtra("r", 0);
        double t=intent.getDoubleExtra("t", 0);
        double p=intent.getDoubleExtra("p", 0);
        int t_opt=intent.getIntExtra("t_opt", 0);
        if(t_opt==0)
            t=t*n;

        // effective rate per instalment
        double c =m/n;
        // The per-period rate r/100/m is compounded m/n times per instalment; with r = 12, m = 12
        // and n = 12 this gives c = 1 and i = 0.01.
        double i=(Math.pow((1+(r/100)/m),c)-1);
        double nP = Math.pow((1+i),t)*p;
        double dP= Math.pow((1+i),t)-1;
        // Standard annuity instalment i·p·(1+i)^t / ((1+i)^t − 1), rounded to two decimals, or p/t
        // at zero interest. For p = 1000, i = 0.01 and t = 12, it is 11.268 / 0.1268 ≈ 88.85.
        double mA=Math.round((i==0?p/t:i*nP/dP)*100)/(double)100;
        double balance=p;
        for(int k=1;k<=(long)t;k++) {
            // Interest is charged on the balance left after the previous instalment; in the 1000
            // example the first row is 10.00 interest, 78.85 principal and 921.15 balance.
            double interest = p*i;
            double princ= mA-interest;
            balance=p-princ;
            // the last instalment clears whatever remains
            if(k==(long)t)
                balance=0;
            rowContainer.addView(makeRow(k,numberFormat.formatFixed(interest,2),
                    numberFormat.formatFixed(princ,2),numberFormat.formatFixed(balance,2)));

            // Builds the same figures as the view row, so the shared text matches what is shown on
            // screen.
            scheduleText=scheduleText+k+".\t"+numberFormat.formatFixed(interest,2)+
                    "\t"+numberFormat.formatFixed(princ,2)+
                    "\t"+numberFormat.formatFixed(balance,2)+"\n";

            // The new balance becomes the base for the next period's interest.
            p=balance;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id=item.getItemId();
        if(id==R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Sends the accumulated schedule through the system chooser as plain text.
            sendIntent.putExtra(Intent.EXTRA_TEXT, scheduleText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources()
                    .getText(R.string.send_to)));

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Same ad-free check as the converter screens: a zero or past "noad_until" shows the
        // banner, and a future one hides it.
        SharedPreferences sd = getSharedPreferences("saved_data", MODE_PRIVATE);
        long tillAD = sd.getLong("noad_until",0);
        double tillHours=0;
        if(tillAD!=0)
            tillHours = ((double)(tillAD-System.currentTimeMillis()))/(60*60*1000);
        // the banner stays hidden while an ad-free period is running
        if(tillAD==0 || tillHours<0)
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        super.onResume();
    }
}
