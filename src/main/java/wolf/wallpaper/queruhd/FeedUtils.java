/*
 * Reads a feed screen's manifest entry. Its label resource serves as the feed's source id and
 * title, and its declared theme as the theme id.
 */
package wolf.wallpaper.queruhd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * A feed screen's source (the label it is declared with), its title and its theme.
 */
public final class FeedUtils {
    private FeedUtils() {
    }

    private static ActivityInfo activityInfo(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An entry that cannot be found yields a blank ActivityInfo, whose labelRes of 0
            // getTitle turns into an empty title.
            return new ActivityInfo();
        }
    }

    public static int getSourceId(Activity activity) {
        return activityInfo(activity).labelRes;
    }

    public static String getTitle(Context context, int sourceId) {
        return sourceId == 0 ? "" : context.getString(sourceId);
    }

    public static int getThemeId(Activity activity) {
        // getThemeResource falls back to the application's theme when the activity declares none.
        return activityInfo(activity).getThemeResource();
    }
}
