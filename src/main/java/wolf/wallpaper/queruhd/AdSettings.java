/*
 * Names the ad slots a banner can fill; only the content slot exists.
 */
package wolf.wallpaper.queruhd;

public final class AdSettings {
    public enum Placement {
        CONTENT
    }

    private AdSettings() {
    }
}
