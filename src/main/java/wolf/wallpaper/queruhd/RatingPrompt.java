package wolf.wallpaper.queruhd;

import android.app.Activity;

/**
 * The prompt that asks for a rating on the app's store page; it is switched off in this app.
 */
public final class RatingPrompt {
    private RatingPrompt() {
    }

    public static boolean isEnabled() {
        return false;
    }

    /**
     * Whether the prompt may be shown now.
     */
    public static boolean isAvailable() {
        // Nothing beyond isEnabled is checked.
        return isEnabled();
    }

    public static void show(Activity activity) {
        // Opens the store page through a market: link.
        FeatureFlags.openUrl(activity, "market://details?id=" + activity.getPackageName());
    }
}
