/*
 * Hosts the app's four bottom-navigation screens as fragments and decides, once per activity
 * creation, whether to queue an ad or a review prompt. onCreate applies the saved theme and adds
 * the calculator fragment on a fresh start. It then runs the consent update and reads the ad
 * counters from the "saved_data" preferences to start loading either a rewarded or an interstitial
 * ad. launchScreen swaps the visible fragment, tracked by the tag held in currentScreen. Every
 * touch restarts a 15-second idle timer whose callback, showPendingAd, shows whichever ad finished
 * loading and records the prompt. onResume counts resumes into the operation counter and may
 * request the in-app review flow, but only in a session where no ad load was started.
 */
package com.bribevan.allinone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class Main extends AppCompatActivity {
  FragmentManager fragmentManager;
  /**
   * Tag of the fragment currently shown: "calc", "menu", "more" or "fav". It is written to the
   * saved state and read back in onCreate, so tab taps after recreation act on the right fragment.
   */
  String currentScreen = "calc";

  ThemeColors appTheme;

  private ConsentInformation consentInformation;
  /**
   * onCreate can reach initAds twice, once directly and once from the consent callback; this flag
   * lets only the first call go through.
   */
  private final AtomicBoolean adsRequested = new AtomicBoolean(false);
  /**
   * Holds the ad and review counters and the "noad_until" expiry. It is assigned in onCreate,
   * which runs before onResume reads it.
   */
  SharedPreferences preferences;
  /**
   * Value of "count_calcOp" read in onCreate. A value above 5 is one of the two triggers for
   * scheduling an ad prompt.
   */
  int calcOpCount;
  /**
   * Time in milliseconds of the last stored ad prompt, or 0 when none has been stored yet.
   */
  long lastAdPromptTime;
  /**
   * Number of ad prompts recorded so far. Its parity picks the ad type, and showPendingAd stores
   * this value plus one.
   */
  int adPromptCount;
  /**
   * 'x' means no ad is pending, 'r' a rewarded ad and 'i' an interstitial. It is set in onCreate
   * when a load starts and read by showPendingAd.
   */
  char promptType='x';
  /**
   * Set in onCreate when an ad load is started this session; onResume then skips the review
   * prompt.
   */
  boolean adPromptShown = false;
  /**
   * Filled by the load callback and cleared again once the ad is shown, dismissed or declined.
   * showPendingAd and the dialog both test it for null.
   */
  private RewardedAd rewardedAd;
  InterstitialAd interstitialAd;

  // Shows a pending ad once the user has been idle for a while
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Posted by resetIdleTimer on the main looper, so it runs only after 15 seconds without user
   * interaction.
   */
  private Runnable idleRunnable = new Runnable() {
    @Override
    public void run() {
      showPendingAd();
    }
  };

  // Highlight the active bottom-nav tab and dim the others
  private void highlightTab(int tabId) {
    // The drawable arrays are parallel to elements below: index i of each array belongs to the tab
    // id at index i of elements, so all three must keep the same order.
    int[] drawableID_On = new int[]{R.drawable.ic_action_settings_on,R.drawable.ic_calculate_on,R.drawable.ic_layers_on,R.drawable.ic_star_rate_on};
    int[] drawableID_Off = new int[]{R.drawable.ic_action_settings_off,R.drawable.ic_calculate_off,R.drawable.ic_layers_off,R.drawable.ic_star_rate_off};
    TypedValue typedValue = new TypedValue();
    getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
    // Reads textColorSecondary through the style named by the resolved attribute's data. A
    // fallback of -1 is opaque white when that attribute is missing.
    TypedArray arr = obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorSecondary});
    int offColor = arr.getColor(0, -1);
    arr.recycle();
    int[] elements = new int[]{R.id.menu_nav, R.id.calc_nav, R.id.more_nav, R.id.fav_list_nav};
    for (int i=0;i<elements.length;i++){
      TextView textView = (TextView) findViewById(elements[i]);
      // The selected tab gets its "on" icon and a fixed blue text color; every other tab gets its
      // "off" icon and the secondary color.
      if(elements[i]==tabId){ //check if this is the selected tab
        Drawable image = getResources().getDrawable(drawableID_On[i]);
        // Only the bottom drawable slot is set, so the icon sits below the tab's label.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds( null,null, null, image);
        textView.setTextColor(Color.parseColor("#ff4286f4"));
      }
      else{
        Drawable image = getResources().getDrawable(drawableID_Off[i]);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds( null,null, null, image);
        textView.setTextColor(offColor);
      }
    }
  }

  private void initAds() {
    // Initialize the ads SDK only once
    if (adsRequested.getAndSet(true)) {
      return;
    }

    MobileAds.initialize(this);
  }

  private void showPendingAd(){
    runOnUiThread(new Runnable() { //need to run UI stuff on UI thread
      @Override
      public void run() {
        // Nothing happens when no load was started in onCreate or the ad has not finished loading
        // yet; the runnable fires again only after a later touch restarts the timer.
        if (promptType!='x'){
          if (promptType=='r'){

            // The rewarded path shows only the asking dialog, not the ad. The prompt is recorded
            // here whether or not the user accepts, so declining still advances the alternation.
            if(rewardedAd!=null && !isFinishing() && !isDestroyed())
            {
              showNoAdsDialog();
              SharedPreferences.Editor editor=preferences.edit();
              editor.putLong("date_adPrompt", System.currentTimeMillis());
              // adPromptCount is the value read in onCreate, so repeated prompts in one session
              // all store the same number: a count read as 1 is stored as 2 each time.
              editor.putInt("count_adPrompt", adPromptCount+1);//Saving the counter
              editor.putInt("count_calcOp", 0);//Reset counter
              editor.commit();
            }
          }
          else if (promptType=='i'){
            // An interstitial is shown directly, without asking first, and recorded the same way
            // as the rewarded prompt.
            if(interstitialAd!=null){
              showInterstitial();
              SharedPreferences.Editor editor=preferences.edit();
              editor.putLong("date_adPrompt", System.currentTimeMillis());
              editor.putInt("count_adPrompt", adPromptCount+1);//Saving the counter
              editor.putInt("count_calcOp", 0);//Reset counter
              editor.commit();
            }
          }
        }

      }
    });

  }
  private void showInterstitial() {
    // The field is cleared once the ad is shown or dismissed, so a later idle timeout cannot show
    // the same ad again. A failure to show leaves it set.
    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        interstitialAd = null;
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
      }

      @Override
      public void onAdShowedFullScreenContent() {
        interstitialAd = null;
      }
    });
    interstitialAd.show(this);
  }
  @Override
  protected void onPause() {
    super.onPause();
    // drop any pending ad prompt if the user leaves before the idle window elapses
    handler.removeCallbacks(idleRunnable);
  }

  private void resetIdleTimer() {
    // restart the 15s idle countdown
    handler.removeCallbacks(idleRunnable);
    // Cancelling before posting keeps at most one pending callback, so the ad waits 15000 ms after
    // the latest interaction.
    handler.postDelayed(idleRunnable, 15000L);
  }

  /**
   * Acts only while the calculator is the current screen. Tapping its tab again flips
   * "calculatormode" between "0" and "1", then removes and re-adds the calculator fragment so it
   * is rebuilt in the other mode. Any other stored mode is left unchanged, but the fragment is
   * still recreated.
   */
  private void toggleCalculatorMode(View view) {
    if (currentScreen.equals("calc")){
      // Switch between the two calculator modes and recreate the calculator screen
      SharedPreferences mysPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      SharedPreferences.Editor editor = mysPrefs.edit();
      String calculatorModePref=mysPrefs.getString("calculatormode", "0");
      switch (calculatorModePref){
        case "0":
          editor.putString("calculatormode", "1");
          break;
        case "1":
          editor.putString("calculatormode", "0");
          break;

      }
      editor.apply();
      Fragment ftemp= fragmentManager.findFragmentByTag(currentScreen);
      fragmentManager.beginTransaction().remove(ftemp).commit();
      // The new fragment is added under the same "calc" tag, so launchScreen and later toggles
      // find it.
      fragmentManager.beginTransaction().setReorderingAllowed(true).add(R.id.fragment_container, CalculatorFragment.class, null, currentScreen).commit();
      currentScreen = "calc";
    }

  }

  /**
   * Asks the user whether to watch the rewarded ad in exchange for an ad-free period. The positive
   * button shows the ad; the negative button or cancelling the dialog drops the loaded ad.
   */
  public void showNoAdsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.remove_ads)).setMessage(R.string.no_ads_message).setIcon(getApplicationInfo().loadIcon(getPackageManager()))
        .setPositiveButton(R.string.btn_msg_great, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            if (rewardedAd!=null){
              // Clears the ad after it is shown or dismissed, as with the interstitial, so it is
              // shown at most once.
              rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                  rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                  rewardedAd = null;
                }
              });

              Activity activityContext=Main.this;
              rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                  //extend the ad-free period by 7 days from the later of now and the current expiry
                  Long disableAdTill = preferences.getLong("noad_until", System.currentTimeMillis());
                  if (System.currentTimeMillis() > disableAdTill)
                    disableAdTill = System.currentTimeMillis();
                  SharedPreferences.Editor editor=preferences.edit();
                  // 7*24*3600000 is 604,800,000 ms, which still fits in an int before it is added
                  // to the long.
                  disableAdTill+=7*24*3600000;
                  editor.putLong("noad_until", disableAdTill);
                  editor.commit();
                  long diff=0;
                  if (disableAdTill-System.currentTimeMillis()>0){//this will be true always
                    // Converts milliseconds to fractional days, adds one and truncates. Just under
                    // 7 days gives 6.99… + 1 → 7, and exactly 3 days plus 7 gives 10.99… → 10.
                    diff=(long)(((disableAdTill-System.currentTimeMillis())/(1000*3600* 24.0))+1);//count this day as well, hence +1
                  }


                  Toast.makeText(activityContext,getString(R.string.ad_disbled_toast_msg,diff),Toast.LENGTH_LONG).show();

                }
              });

            }

          }
        })
        .setNegativeButton(R.string.btn_msg_maybe_later, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Declining discards the loaded ad; a new one is loaded only when onCreate schedules
            // another prompt.
            rewardedAd=null;
            dialog.cancel();
          }
        });
    // Dismissing with back or an outside tap also drops the loaded rewarded ad.
    builder.setOnCancelListener(dialog -> rewardedAd = null);
    builder.show();
  }

  /**
   * Highlights the tapped tab, then maps its view id to a tag and a fragment class. It hides the
   * current fragment and either shows the existing fragment with the target tag or adds a new one.
   * Fragments are hidden rather than removed, so each screen keeps its state between taps. Unknown
   * ids fall back to the calculator.
   */
  public void launchScreen(View view){

    if (view==null){
      return;
    }
    highlightTab(view.getId());
    Class<? extends Fragment> fragmentClass = CalculatorFragment.class;
    String whichScreen="calc";
    Fragment calcTemp;
    // calcTemp ends up as the already-added fragment for the target tag, or null when that screen
    // has not been opened yet.
    switch (view.getId()){
      case R.id.menu_nav:{
        whichScreen="menu";
        calcTemp=(SettingsFragment) fragmentManager.findFragmentByTag(whichScreen);
        fragmentClass=SettingsFragment.class;
        break;
      }
      case R.id.calc_nav:{
        calcTemp=(CalculatorFragment) fragmentManager.findFragmentByTag("calc");
        break;
      }
      case R.id.more_nav:{
        whichScreen="more";
        calcTemp=(CategoryListFragment) fragmentManager.findFragmentByTag(whichScreen);
        fragmentClass=CategoryListFragment.class;
        break;
      }
      case R.id.fav_list_nav:{
        whichScreen="fav";
        calcTemp=(FavoritesFragment) fragmentManager.findFragmentByTag(whichScreen);
        fragmentClass=FavoritesFragment.class;
        break;
      }

      default:{
        calcTemp=(CalculatorFragment) fragmentManager.findFragmentByTag("calc");
        break;
      }

    }
    Fragment ftemp= fragmentManager.findFragmentByTag(currentScreen);
    // When the tapped tab is already current, the same fragment is hidden here and shown again
    // below, in separate transactions.
    if (ftemp !=null && ftemp.isVisible())
    {
      fragmentManager.beginTransaction().hide(ftemp).commit();
    }
    // Updated before the add so that the new fragment is registered under the target tag.
    currentScreen = whichScreen;
    if(calcTemp!=null){
      fragmentManager.beginTransaction().show(calcTemp).commit();
      return;
    }
    fragmentManager.beginTransaction().setReorderingAllowed(true)
            .add(R.id.fragment_container, fragmentClass, null, currentScreen).commit();

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only touches that no child view consumed reach this method; onUserInteraction below catches
    // the other interactions dispatched to the activity.
    resetIdleTimer();
    return super.onTouchEvent(event);
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    resetIdleTimer();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fragmentManager=getSupportFragmentManager();
    SharedPreferences mysPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Values "0" and any unknown value (including "2") give the classic theme; "1" and "3" give
    // the dark theme. setTheme must run before setContentView for the layout to use it.
    String themePref=mysPrefs.getString("theme", "0");//Default is light;
    switch (themePref){
      case "0":
        appTheme=new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
        setTheme(R.style.LauncherThemeClassic);
        break;
      case "1":
        appTheme=new ThemeColors(ThemeColors.ThemeStyle.DARK);
        setTheme(R.style.LauncherThemeDark);
        break;
      case "3":
        appTheme=new ThemeColors(ThemeColors.ThemeStyle.DARK);
        setTheme(R.style.LauncherThemeDark);
        break;
      default:
        appTheme=new ThemeColors(ThemeColors.ThemeStyle.CLASSIC);
        setTheme(R.style.LauncherThemeClassic);
    }

    setContentView(R.layout.activity_main);
    LinearLayout linlayout = (LinearLayout) findViewById(R.id.base_app);
    linlayout.setBackgroundColor(Color.parseColor(appTheme.getBackgroundColor()));
    // After recreation the FragmentManager restores the added fragments itself, so adding the
    // calculator again would create a duplicate.
    if (savedInstanceState == null) {
      fragmentManager.beginTransaction().setReorderingAllowed(true)
              .add(R.id.fragment_container, CalculatorFragment.class, null, currentScreen).commit();
    } else {
      // The shown tab is kept, so that tab taps act on it, and its tab is highlighted again.
      currentScreen = savedInstanceState.getString("currentScreen", currentScreen);
      highlightTab(currentScreen.equals("menu") ? R.id.menu_nav : currentScreen.equals("more") ? R.id.more_nav
              : currentScreen.equals("fav") ? R.id.fav_list_nav : R.id.calc_nav);
    }

    preferences =getSharedPreferences("saved_data", MODE_PRIVATE);
    new ConsentDebugSettings.Builder(this).setDebugGeography(1).addTestDeviceHashedId("429F851C7FBC01E8319E803E52972E3E").build();
    // Set tag for under age of consent.
    ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

    consentInformation = UserMessagingPlatform.getConsentInformation(this);
    // On a successful update the consent form is shown if required, and ads are initialized once
    // consent allows them. Update errors are only logged.
    consentInformation.requestConsentInfoUpdate(
            this,
            params,
            () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this,
                    loadAndShowError -> {
                      // Consent gathering failed.
                      if (loadAndShowError != null) {
                        Log.w("CONSENT TAG", String.format("%s: %s",
                                loadAndShowError.getErrorCode(),
                                loadAndShowError.getMessage()));
                      }

                      // Initialize ads if they may be requested
                      if (consentInformation.canRequestAds()) {
                        initAds();
                      }
                    }
            ),
            requestConsentError -> {
              // Consent gathering failed.
              Log.w("CONSENT TAG", String.format("%s: %s",
                      requestConsentError.getErrorCode(),
                      requestConsentError.getMessage()));
            });

    // Check if you can initialize the Google Mobile Ads SDK in parallel
    // while checking for new consent information. Consent obtained in
    // the previous session can be used to request ads.
    if (consentInformation.canRequestAds()) {
      initAds();
    }
    // start the idle countdown as soon as the activity is created
    resetIdleTimer();

    long disableAdTill;
    // A value of 0 means no reward was ever earned. Ad scheduling happens only once the current
    // time is past this expiry.
    disableAdTill = preferences.getLong("noad_until",0);
    if (System.currentTimeMillis() > disableAdTill) //only setup ads if ads are enabled
    {
      calcOpCount=preferences.getInt("count_calcOp", 0);
      lastAdPromptTime=preferences.getLong("date_adPrompt", 0);//Default is zero as prompt hasn't happened
      adPromptCount=preferences.getInt("count_adPrompt", 0);
      //initialize values the first time
      if(lastAdPromptTime==0) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("date_adPrompt", System.currentTimeMillis());
        editor.putInt("count_adPrompt", 0);//cycling begins with 0
        editor.commit();

      }
      else if((((System.currentTimeMillis()-lastAdPromptTime)/(24*3600*1000))>1 || calcOpCount>5) && consentInformation.canRequestAds()) //check if last prompt was more than 1 day ago OR op count>5, and ads may be requested
      {
        adPromptShown = true; //this blocks the review prompt this cycle
        //odd counts load a rewarded ad, others an interstitial
        if(adPromptCount>0 && adPromptCount%2==1){ //adCount can be 0,1,2,3,...
          promptType='r';
          AdRequest adRequest = new AdRequest.Builder().build();
          // The load runs asynchronously. On failure the field stays null, and showPendingAd then
          // does nothing for this session.
          RewardedAd.load(this, getString(R.string.sdr_ad), adRequest,
                  new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                      rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd loadedAd) {
                      onLoaded(loadedAd);
                    }

                    // A plain helper rather than an SDK override; it only stores the loaded ad for
                    // showPendingAd.
                    public void onLoaded(RewardedAd loadedRewardedAd) {
                      rewardedAd = loadedRewardedAd;

                    }
                  });
        }
        else{
          promptType='i';
          AdRequest adRequest = new AdRequest.Builder().build();
          InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                  new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                      interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                      onLoaded(loadedAd);
                    }

                    public void onLoaded(InterstitialAd newInterstitialAd) {
                      interstitialAd = newInterstitialAd;
                    }
                  });
        }

      }
    }


    // The calculator tab first toggles the mode, which only happens when the calculator is already
    // shown, and then switches screens. The other tabs only switch.
    View.OnClickListener handleNav = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleCalculatorMode(view);
        launchScreen(view);
      }
    };
    View.OnClickListener handleNotCalc= new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        launchScreen(view);
      }
    };
    TextView tempCalc=findViewById(R.id.calc_nav);
    TextView tempMenu=findViewById(R.id.menu_nav);
    TextView tempMore=findViewById(R.id.more_nav);
    TextView tempFav=findViewById(R.id.fav_list_nav);
    tempCalc.setOnClickListener(handleNav);
    tempMenu.setOnClickListener(handleNotCalc);
    tempMore.setOnClickListener(handleNotCalc);
    tempFav.setOnClickListener(handleNotCalc);

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("currentScreen", currentScreen);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.e("screen life", "resume");
    // A non-null "calcResumedFrom" stops this resume from being counted and is then cleared;
    // putString with null removes the key. Every other resume adds one to "count_calcOp".
    String lastPressCategory=(preferences.getString("calcResumedFrom",null));
    if (lastPressCategory==null){
      int curCount=(preferences.getInt("count_calcOp",0));
      SharedPreferences.Editor editor=preferences.edit();
      editor.putInt("count_calcOp", curCount+1);
      editor.commit();
      Log.e("screen count", String.valueOf(curCount));
    }
    else{
      Log.e("screen resumed from", lastPressCategory);
      SharedPreferences.Editor editor=preferences.edit();
      editor.putString("calcResumedFrom",null);
      editor.commit();
    }
    resetIdleTimer();
    Long disableAdTill = preferences.getLong("noad_until", 0);
    Long today = System.currentTimeMillis();
    /*Review prompt: must not be shown in a cycle where an ad prompt is scheduled*/
    long promptedLastAt=preferences.getLong("date_reviewPrompt",0);//Default is zero on app install
    int reviewPrompts=preferences.getInt("count_reviewPrompt",0);//Default is zero as no prompt had happened
    // Runs on the first resume after install. It stores the install time, or the current time if
    // the lookup fails, as the baseline for review prompts.
    if (promptedLastAt==0 ){
      //executes once per install: when the app is run the first time on the device
      SharedPreferences.Editor editor=preferences.edit();
      Long installTime;
      try {
        installTime=this.getPackageManager().getPackageInfo("com.bribevan.allinone",0).
            firstInstallTime;
      } catch (Exception exception) {
        //fall back to current time
        installTime=System.currentTimeMillis();
      }
      editor.putLong("date_reviewPrompt",installTime);
      editor.putInt("count_reviewPrompt",0);
      editor.commit();
    }
    else if(adPromptShown==false){ //If ad prompt was not shown in this cycle
      int reviewPrompts_l = reviewPrompts;
      Integer reviewPromptLimit=4;
      if(reviewPrompts_l<reviewPromptLimit){
        // Prompt n (counting from 0) needs the current time to be past the baseline plus 30n+7
        // days: 7, 37, 67 and 97 days for n = 0 to 3. No prompt follows once 4 have been counted.
        // The baseline is written only on the first run, so these thresholds count from install.
        int interleaveDays = reviewPrompts_l*30;

        if(System.currentTimeMillis() > (promptedLastAt+ (interleaveDays+7)*24L*3600*1000)){
          ReviewManager manager = ReviewManagerFactory.create(this);
          Main this2=Main.this;
          manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
              ReviewInfo reviewInfo = task.getResult();
              manager.launchReviewFlow(this2, reviewInfo).addOnCompleteListener(task1 -> {
                // The flow has finished.
              });
              //record that a review prompt was requested
              SharedPreferences.Editor editor=preferences.edit();
              // The count rises whenever the review info request succeeds, whether or not the
              // review dialog actually appears to the user.
              editor.putInt("count_reviewPrompt",reviewPrompts+1);
              editor.commit();
            }
          });
        }
      }
    }
  }
}
