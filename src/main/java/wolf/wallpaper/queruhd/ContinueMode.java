package wolf.wallpaper.queruhd;

/**
 * When an interstitial runs its pending action.
 */
public final class ContinueMode {
    /**
     * Plain int codes; the values must stay distinct.
     */
    public static final int IMMEDIATELY = 0;
    public static final int AFTER_SHOW = 1;
    public static final int AFTER_DISMISS = 2;
    public static final int AFTER_DISMISS_OR_ERROR = 3;

    private ContinueMode() {
    }
}
