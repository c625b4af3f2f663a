package wolf.wallpaper.queruhd;

import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * Fills a screen's content ad slot with the ad network's banner, and has the screen that last
 * showed one load it again once an interstitial is over.
 */
public final class AdBanner {
    /**
     * Weak, so remembering the last screen never keeps a destroyed activity alive.
     */
    private static WeakReference<AndromoActivity> lastActivity = new WeakReference<>(null);

    private AdBanner() {
    }

    public static void showContentAdWithOptions(AndromoActivity activity, LinearLayout layout,
            AdSettings.Placement placement, boolean suppressAdmob) {
        lastActivity = new WeakReference<>(activity);
        // Cleared even when the banner is suppressed, so an earlier banner never stays in the
        // slot.
        layout.removeAllViews();
        if (!suppressAdmob) {
            layout.addView(new AdNetworkBanner(activity));
        }
    }

    public static void onInterstitialFinished() {
        AndromoActivity activity = lastActivity.get();
        // Nothing reloads if that screen has been collected or is closing.
        if (activity != null && !activity.isFinishing()) {
            activity.onDelayedAdLoad();
        }
    }
}
