/*
 * Stand-in for the ad network's interstitial, which is not rebuilt here: no ad is ever ready, so
 * every pending action runs at once.
 */
package wolf.wallpaper.queruhd;

import android.app.Activity;

public class AdNetworkInterstitial extends InterstitialHelperBase {
    @Override
    protected boolean canShow() {
        return false;
    }

    @Override
    protected int getState() {
        return ContinueMode.AFTER_DISMISS_OR_ERROR;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected void load() {
    }

    @Override
    protected boolean showAd(Activity activity) {
        return false;
    }
}
