package wolf.wallpaper.queruhd;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen through the interstitial, which runs the start once its ad, if any, is over.
 */
public final class IntentLauncher {
    /**
     * Package-visible and not final, so another interstitial can be put in its place.
     */
    static InterstitialHelperBase interstitial = new AdNetworkInterstitial();

    private IntentLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        interstitial.requestShow(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
