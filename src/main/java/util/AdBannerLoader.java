/*
 * Creates a new AdView for the activity, makes it the container's only child and starts loading
 * one ad with a default request. The currency screen calls load once, after setContentView.
 */
package util;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Fills a screen's ad container with a banner. */
public class AdBannerLoader {

    private final Activity activity;
    private final FrameLayout container;

    public AdBannerLoader(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void load() {
        AdView banner = new AdView(activity);
        container.removeAllViews();
        container.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }
}
