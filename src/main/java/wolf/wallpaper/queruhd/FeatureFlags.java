package wolf.wallpaper.queruhd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Switches of this build, and the opening of outside links.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * Whether this build turns wallpaper setting off; it does not.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }

    public static void openUrl(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the URL; nothing here
        // catches it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
