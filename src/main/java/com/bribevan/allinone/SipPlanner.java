/*
 * Screen for a savings plan whose deposits are made at the start of each payment period. It solves
 * for one of four values: final amount, contribution per period, annual rate or number of periods,
 * given the other inputs and a starting amount. onCreate reads the number locale and theme from
 * the default preferences and binds the input fields. onResume rereads the payment and compounding
 * frequency indices from "saved_data" and rebuilds both spinners. calculateSIP relies on both
 * having run, since it uses numberFormatter, theme and the two indices. The options menu toggles
 * this screen in a newline-separated favorites list.
 */
package com.bribevan.allinone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.AdBannerLoader;
import util.DecimalInputHelper;
import util.HtmlHelper;

/**
 * Input fields are read the other way round from their names: principalField is the future value
 * fv in cases 1 to 3, and targetField is the starting amount pv.
 */
public class SipPlanner extends AppCompatActivity {

    Spinner solveForSpinner, periodUnitSpinner;
    EditText principalField,paymentField,rateField,termField,targetField;
    TextView resultView;
    SharedPreferences savedData;
    /**
     * Both indices run 0 to 5, meaning daily, weekly, monthly, quarterly, semi-annually and
     * annually. They are reloaded in every onResume with 2 (monthly) as the default, and they
     * index frequencyNames and periodNames directly.
     */
    int paymentIndex,compoundIndex;
    NumberFormatter numberFormatter;
    /**
     * Both arrays use the same 0 to 5 order as the frequency switches in calculateSIP, so
     * paymentIndex picks the matching label from either one.
     */
    String[] frequencyNames,periodNames;
    ThemeColors theme;

    /**
     * Takes a View and writes its answer only into resultView. Any of the three inputs that fails
     * to parse makes the selected branch show the input error note instead of a number.
     */
    public void calculateSIP(View view){
        HtmlHelper.hideKeyboard(SipPlanner.this);
        resultView=(TextView)findViewById(R.id.result);

        double compundsPerYear,paymentPerYear,ii,fv,pmt,dr,amt;
        double n=0;//number of periods
        double pv=0;//initial amount



        solveForSpinner=(Spinner)findViewById(R.id.spinnerSolveFor);
        periodUnitSpinner=(Spinner)findViewById(R.id.spinnerPeriod);

        //compound frequency
        switch (compoundIndex){
            // The compounding and payment counts below come from parallel switches, and both fall
            // back to 12 for any index outside 0 to 5.
            case 0:
                //Daily
                compundsPerYear=365;
                break;
            case 1:
                //Weekly
                compundsPerYear=52;
                break;
            case 2:
                //Monthly
                compundsPerYear=12;
                break;
            case 3:
                //Quaterly
                compundsPerYear=4;
                break;
            case 4:
                //Semi Annually
                compundsPerYear=2;
                break;
            case 5:
                //Annually
                compundsPerYear=1;
                break;
            default:
                compundsPerYear=12;

        }
        //payment frequency
        switch (paymentIndex){
            case 0:
                //Daily
                paymentPerYear=365;
                break;
            case 1:
                //Weekly
                paymentPerYear=52;
                break;
            case 2:
                //Monthly
                paymentPerYear=12;
                break;
            case 3:
                //Quaterly
                paymentPerYear=4;
                break;
            case 4:
                //Semi Annually
                paymentPerYear=2;
                break;
            case 5:
                //Annually
                paymentPerYear=1;
                break;
            default:
                paymentPerYear=12;
        }
        //initial amount
        try{
            // pv is shared by cases 0 to 2 and by the solved-for-n formula. If this parse throws
            // NumberFormatException the catch leaves pv at 0, so an empty starting amount still
            // lets the calculation run.
            pv=numberFormatter.parse(targetField.getText().toString()).doubleValue();
        }catch (NumberFormatException e){


        }

        // The case numbers follow the order of the solve-for spinner entries built in onResume and
        // of viewIds, so reordering one means reordering all three.
        switch (solveForSpinner.getSelectedItemPosition()){
            case 0:{
                //final amount from contribution, rate and duration

                boolean hasErrors=false;

                try{
                    // Each failed parse sets its value to 0 and raises hasErrors, so every field
                    // is still attempted before the branch decides.
                    pmt=numberFormatter.parse(paymentField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    pmt=0;
                    hasErrors=true;
                }
                try{
                    dr=numberFormatter.parse(rateField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    dr=0;
                    hasErrors=true;
                }
                try{
                    n=numberFormatter.parse(termField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    n=0;
                    hasErrors=true;
                }

                if(!hasErrors){
                    //convert no. of years to no. of payments
                    if(periodUnitSpinner.getSelectedItemPosition()==0) {
                        // Period spinner position 0 is always "years", so the term becomes a count
                        // of payments. Any other position means the term was already entered in
                        // payment periods.
                        n=n*paymentPerYear;
                    }


                    //effective interest rate per payment period
                    ii=Math.pow(dr/100/compundsPerYear+1,compundsPerYear/paymentPerYear)-1;
                    //present value factor of an annuity due
                    double annuityFactor=ii==0?n:(ii+1)*((1-1/Math.pow(ii+1,n))/ii);
                    // Future value of the starting amount plus the annuity-due contributions.
                    // Example: pmt 100 monthly at 12% compounded monthly for 1 year gives ii 0.01
                    // and n 12, so annuityFactor is 1.01*(1-1/1.126825)/0.01, about 11.3676, and
                    // amt is 1.126825*(1136.76+0), about 1280.93.
                    amt=Math.pow(ii+1,n)*(pmt*annuityFactor+pv);
                    resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getHighlightColor()+">"+getString(R.string.savings_amount)+": </font>"+numberFormatter.format(amt,2)));

                }else{
                    resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getErrorColor()+">"+getString(R.string.inp_note)+"</font>"));
                }
                break;
            }
            case 1:{
                //contribution per payment period

                boolean hasErrors=false;

                try{
                    fv=numberFormatter.parse(principalField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    fv=0;
                    hasErrors=true;
                }
                try{
                    dr=numberFormatter.parse(rateField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    dr=0;
                    hasErrors=true;
                }
                try{
                    n=numberFormatter.parse(termField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    n=0;
                    hasErrors=true;
                }

                if(!hasErrors){
                    //convert no. of years to no. of payments
                    if(periodUnitSpinner.getSelectedItemPosition()==0) {
                        n=n*paymentPerYear;
                    }

                    //effective interest rate per payment period
                    ii=Math.pow(dr/100/compundsPerYear+1,compundsPerYear/paymentPerYear)-1;
                    //present value factor of an annuity due
                    double annuityFactor=ii==0?n:(ii+1)*((1-1/Math.pow(ii+1,n))/ii);
                    // This is the case 0 formula solved for pmt: discount fv back n periods,
                    // subtract pv, then divide by the annuity factor. With fv 1280.93 and the same
                    // rate and term as above it returns 100.
                    amt=(fv/Math.pow(ii+1,n)-pv)/annuityFactor;
                    resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getHighlightColor()+">"+frequencyNames[paymentIndex]+": </font>"+numberFormatter.format(amt,2)));

                }else{
                    resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getErrorColor()+">"+getString(R.string.inp_note)+"</font>"));
                }
                break;
            }
            case 2:{
                //interest rate

                boolean hasErrors=false;

                try{
                    fv=numberFormatter.parse(principalField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    fv=0;
                    hasErrors=true;
                }
                try{
                    pmt=numberFormatter.parse(paymentField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    pmt=0;
                    hasErrors=true;
                }
                try{
                    n=numberFormatter.parse(termField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    n=0;
                    hasErrors=true;
                }

                if(!hasErrors){
                    //convert no. of years to no. of payments
                    if(periodUnitSpinner.getSelectedItemPosition()==0) {
                        n=n*paymentPerYear;
                    }

                    //bisection search for the annual rate giving the entered contribution
                    int iterations=0;
                    // The bounds are in percent per year. The result is shown to three decimals,
                    // which matches the 0.001 stopping width.
                    double startLimit=0;
                    double endLimit=500;
                    double midValue=0;
                    // The required contribution falls as the rate rises. So a computed
                    // contribution below pmt means the rate is too high, and the upper bound moves
                    // down. Halving a 500-wide range to 0.001 takes 19 passes. If no rate in 0–500
                    // matches, one bound never moves and no rate is shown.
                    while ((endLimit-startLimit)>0.001){
                        midValue=(startLimit+endLimit)/2;
                        ii=Math.pow(midValue/100/compundsPerYear+1,compundsPerYear/paymentPerYear)-1;
                        // Every midpoint lies strictly between two bounds that are at least 0.001
                        // apart, so midValue is above 0 and ii is positive here. That is why the
                        // zero-rate branch used in cases 0 and 1 is not needed.
                        double annuityFactor=(ii+1)*((1-1/Math.pow(ii+1,n))/ii);

                        if((fv/Math.pow(ii+1,n)-pv)/annuityFactor<pmt){
                            endLimit=midValue;
                        }else{
                            startLimit=midValue;
                        }
                        iterations++;
                        if(iterations>50){
                            midValue=-1;
                            break;
                        }

                    }


                    // A bound still at its starting value means every tested rate pushed the
                    // search the same way, so the answer lies outside 0 to 500 and -1 is used as
                    // the no-answer marker.
                    if(startLimit==0||endLimit==500){
                        midValue=-1;
                    }
                    // -1 is set both by the iteration cap and by the bound check above, and either
                    // one leads to the less_val_sip message.
                    if(midValue==-1){
                        resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getErrorColor()+">"+getString(R.string.less_val_sip)+"</font>"));
                    }else {
                        resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getHighlightColor()+">"+getString(R.string.interest_rate)+": </font>"+numberFormatter.format(midValue,3)+"% "+getString(R.string.per_annum)));
                    }

                }else{
                    resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getErrorColor()+">"+getString(R.string.inp_note)+"</font>"));
                }
                break;
            }
            case 3:{
                //number of periods

                boolean hasErrors=false;

                try{
                    fv=numberFormatter.parse(principalField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    fv=0;
                    hasErrors=true;
                }
                try{
                    pmt=numberFormatter.parse(paymentField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    pmt=0;
                    hasErrors=true;
                }
                try{
                    dr=numberFormatter.parse(rateField.getText().toString()).doubleValue();

                }catch (NumberFormatException e){
                    dr=0;
                    hasErrors=true;
                }


                if(!hasErrors){
                    //n is the variable
                    // fv=pv*(1+ii)^n+pmt*(1+ii)*(((1+ii)^n-1)/ii)



                    //effective interest rate per payment period
                    ii=Math.pow(dr/100/compundsPerYear+1,compundsPerYear/paymentPerYear)-1;
                    // k is one contribution grown by one period, since deposits are made at the
                    // start of each period. Rearranging the formula above gives fv*ii+k =
                    // (1+ii)^n*(pv*ii+k).
                    double k=pmt*(ii+1);
                    // Taking logs of that relation gives n. Example: fv 1280.93, pv 0, pmt 100, ii
                    // 0.01 gives k 101 and a ratio of 1.126825, and ln of that over ln 1.01 is 12.
                    // At zero rate the growth drops out and n is just (fv-pv)/pmt.
                    double n_1=ii==0?(fv-pv)/pmt:Math.log((fv*ii+k)/(pv*ii+k))/Math.log(ii+1);
                    // This branch never reads the period spinner, so the count is always in
                    // payment periods, rounded to a whole number and labelled with the payment
                    // frequency's period name.
                    resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getHighlightColor()+">"+getString(R.string.periods)+": </font>"+numberFormatter.format(n_1,0)+" "+periodNames[paymentIndex].toLowerCase()));

                }else{
                    resultView.setText(HtmlHelper.fromHtml("<font color="+theme.getErrorColor()+">"+getString(R.string.inp_note)+"</font>"));
                }

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // saved_data holds the frequency indices read in onResume and the ad-free expiry time.
        savedData=getSharedPreferences("saved_data",MODE_PRIVATE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Locale locale = Locale.getDefault();
        // "0" keeps the device locale, "1" uses English (India) grouping, and "2" uses US. An
        // unknown value also stays on the device locale through the initializer above.
        switch (sharedPreferences.getString("format","0")) {
            case "0":
                locale = Locale.getDefault();
                break;
            case "1":
                locale= new Locale("en", "in");
                break;
            case "2":
                locale = Locale.US;
                break;
            default:
                break;
        }
        numberFormatter=new NumberFormatter(locale);

        //theme colors
        switch (sharedPreferences.getString("theme","0")){
            case "0":
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                // setTheme must come before setContentView, because only views inflated after it
                // pick up the style. "1" and "3" both map to the dark style.
                setTheme(R.style.AppTheme);
                break;
            case "1":
            case "3":
                theme = new ThemeColors(ThemeColors.ThemeStyle.DARK);
                setTheme(R.style.AppTheme_Dark);
                break;
            default:
                theme = new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
                setTheme(R.style.AppTheme);
                break;

        }



        // All findViewById calls here and later depend on this layout being set first.
        setContentView(R.layout.layout16);


        // The banner is loaded here once, while onResume only changes its visibility depending on
        // the ad-free expiry time.
        FrameLayout fl=(FrameLayout)findViewById(R.id.adView);
        AdBannerLoader adLoader=new AdBannerLoader(this,fl);
        adLoader.load();



        //initialization

        frequencyNames=new String[]{getString(R.string.daily),getString(R.string.weekly),getString(R.string.monthly),getString(R.string.quaterly),getString(R.string.semi_annually),getString(R.string.annually)};
        // Both label arrays are built before onResume runs, which uses them for the spinners and
        // the payment field hint.
        periodNames=new String[]{getString(R.string.days),getString(R.string.weeks),getString(R.string.months),getString(R.string.quarters),getString(R.string.half_years),getString(R.string.years)};
        // Each field gets the same locale as numberFormatter, so the typed text follows the
        // separators the parser expects.
        principalField=(EditText)findViewById(R.id.pv);DecimalInputHelper.applyLocale(principalField,locale);
        rateField=(EditText)findViewById(R.id.interest_rate);DecimalInputHelper.applyLocale(rateField,locale);
        termField=(EditText)findViewById(R.id.duration);DecimalInputHelper.applyLocale(termField,locale);
        paymentField=(EditText)findViewById(R.id.sip_amount);DecimalInputHelper.applyLocale(paymentField,locale);
        targetField=(EditText)findViewById(R.id.target);DecimalInputHelper.applyLocale(targetField,locale);


    }



    //favorites
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite_item, menu);

        // Favorites are stored under "fav_list_debug" as simple class names separated by newlines.
        // If nothing is stored, the icon keeps whatever the menu resource defines.
        SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);
        String fav_list = sp.getString("fav_list_debug", null);
        String className = this.getClass().getSimpleName();
        if(fav_list!=null){
            // Matching is by whole line, so a name that only contains this class name does not
            // count as a match.
            List<String> list = Arrays.asList(fav_list.split("\n"));
            if(list.contains(className)){
                menu.getItem(0).setIcon(R.drawable.ic_favorite_24dp);
            }else{
                menu.getItem(0).setIcon(R.drawable.ic_favorite_border_24dp);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case R.id.favorite:
                SharedPreferences sp= getSharedPreferences("favorites",MODE_PRIVATE);
                String fav_data=sp.getString("fav_list_debug",null);
                String className = this.getClass().getSimpleName();
                // This toggles membership: a listed name is removed, an unlisted one is appended,
                // and a missing list starts with just this name.
                if(fav_data!=null){
                    List<String> fav_list = Arrays.asList(fav_data.split("\n"));
                    if(fav_list.contains(className)){
                        // Every kept name gets a trailing newline, which the trim below removes.
                        // Example: "A\nSipPlanner\nB" becomes "A\nB\n" and is then stored as
                        // "A\nB".
                        String newList="";
                        for(int i=0;i<fav_list.size();i++){
                            if(!fav_list.get(i).equals(className)){
                                newList=newList+fav_list.get(i)+"\n";
                            }
                        }
                        Toast.makeText(this.getApplicationContext(),getString(R.string.rem_fav), Toast.LENGTH_SHORT).show();
                        fav_data=newList;
                        item.setIcon(R.drawable.ic_favorite_border_24dp);
                    }else{
                        // The newline goes before the name, so no blank entry is created when
                        // appending to an existing list.
                        fav_data=fav_data+"\n"+className;
                        Toast.makeText(this.getApplicationContext(),getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                        item.setIcon(R.drawable.ic_favorite_24dp);
                    }

                }else{
                    fav_data=className;
                    Toast.makeText(this.getApplicationContext(),getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.ic_favorite_24dp);
                }
                // Removing the last entry leaves an empty string, which is stored as null so that
                // the null checks above treat the list as absent.
                if(fav_data.equals("")){
                    fav_data=null;
                }else{
                    fav_data=fav_data.trim();
                }

                SharedPreferences.Editor e = sp.edit();
                e.putString("fav_list_debug", fav_data);
                // commit writes synchronously, so the menu sees the new list the next time it is
                // built.
                e.commit();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until is a time in milliseconds. 0 means no ad-free period, so the banner is shown.
        long noad = getSharedPreferences("saved_data",MODE_PRIVATE).getLong("noad_until",0);
        if(noad==0){
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }else{
            // Only the sign matters: the banner stays hidden until the stored time has passed.
            double diffInHr=((double)(noad-System.currentTimeMillis()))/3600000L;
            if(diffInHr<0){
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        }
        super.onResume();

        // These are reread on every resume, so frequency changes made on the options screen take
        // effect when this screen returns, and the spinners are rebuilt to match.
        paymentIndex=savedData.getInt("savings_payment",2);
        compoundIndex=savedData.getInt("savings_compound",2);

        paymentField=(EditText)findViewById(R.id.sip_amount);
        paymentField.setHint(frequencyNames[paymentIndex]);

        Spinner periodSpinner=(Spinner)findViewById(R.id.spinnerPeriod);
        String[] periodSpinnerNames;
        // Annual payments (index 5) make "years" and the period name the same thing, so only
        // "years" is offered. This keeps position 0 as years in every case.
        if(paymentIndex<5){
            periodSpinnerNames=new String[]{getString(R.string.years),periodNames[paymentIndex]};


        }else{
            periodSpinnerNames=new String[]{getString(R.string.years)};
        }
        ArrayAdapter<String> periodAdapter = new ArrayAdapter<>(SipPlanner.this, android.R.layout.simple_spinner_item, periodSpinnerNames);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);


        Spinner solveForSpinner=(Spinner)findViewById(R.id.spinnerSolveFor);
        // The second entry uses the payment frequency name, so it reads as the contribution per
        // period, and the order matches the cases in calculateSIP.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(SipPlanner.this, android.R.layout.simple_spinner_item, new String[] {
                getString(R.string.savings_amount),
                frequencyNames[paymentIndex],
                getString(R.string.interest_rate),
                getString(R.string.periods)
        });
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        solveForSpinner.setAdapter(spinnerAdapter);

        solveForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                //hide the input being solved for, show the others
                selectedViewId=getResources().getIdentifier(viewIds[i],"id",getPackageName());
                // Ids are looked up by name from viewIds at the selected position. The input being
                // solved for is hidden, the other three are shown, and any old result is cleared.
                findViewById(selectedViewId).setVisibility(View.GONE);
                for(int j=0;j<viewIds.length;j++){
                    if(j!=i){
                        selectedViewId=getResources().getIdentifier(viewIds[j],"id",getPackageName());
                        findViewById(selectedViewId).setVisibility(View.VISIBLE);
                    }
                }
                resultView=(TextView)findViewById(R.id.result);
                resultView.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * Resource names of the input containers, in solve-for order. The entry at a given index is
     * hidden when that index is selected.
     */
    String[] viewIds={"txt_p","txt_e","ll_rate","ll_time"};
    /**
     * Scratch holder for the id resolved inside the spinner listener.
     */
    int selectedViewId=0;

    /**
     * Opens AnnuityOptions with "for" set to "savings". The frequencies are reread from saved_data
     * in onResume when this screen comes back.
     */
    public void showOptions(View view){
        Intent intent_options=new Intent(SipPlanner.this,AnnuityOptions.class);
        intent_options.putExtra("for","savings");
        startActivity(intent_options);
    }

}
