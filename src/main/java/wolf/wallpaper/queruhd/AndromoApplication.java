package wolf.wallpaper.queruhd;

import android.app.Application;

/**
 * The app's Application; getInstance gives the running one to code that has no Context of its own.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    /**
     * Null until onCreate below has run; content providers are created before that.
     */
    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
