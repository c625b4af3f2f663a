package wolf.wallpaper.queruhd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * Base of every screen: applies the theme, sets the content view, shows Up when a parent screen
 * can be reached and starts that parent when Up is pressed.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called once an interstitial is over, so the screen can load its banner again.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Tells whether a screen's parent list names a class other than the screen's own.
     */
    public static class ParentHelper {
        /**
         * navStyle is not read. An empty parent list, or one naming only this screen's own class,
         * gives false.
         */
        public boolean isReachable(AndromoActivity activity, String navStyle) {
            for (String className : activity.getParentClassNamesArray()) {
                if (!className.equals(activity.getClass().getName())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A theme passed by the starting screen replaces the declared one; 0, the default when no
        // extra was passed, keeps the declared theme.
        int themeId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeId != 0) {
            setTheme(themeId);
        }
        // Applied on top of whichever theme was chosen above, and before super.onCreate and the
        // content view, so inflated views see the overrides.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (!isToolbarEnabled()) {
            getSupportActionBar().hide();
        }
        TypedValue statusBarColor = new TypedValue();
        // The status bar takes colorPrimaryDark only when the subclass allows it and the theme
        // defines that attribute; otherwise the window keeps its color.
        if (getHandleCustomWindowColor() && getTheme().resolveAttribute(R.attr.colorPrimaryDark, statusBarColor, true)) {
            getWindow().setStatusBarColor(statusBarColor.data);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the analytics service is not part of this app; the screen view is logged instead
        Log.i("AndromoActivity", "Screen view: " + getActivityTypeForAnalytics() + " / " + getActivityTitleForAnalytics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Parents are tried in order and the first class that loads is started. CLEAR_TOP
            // brings back an instance already in the task instead of stacking a new one.
            for (String className : getParentClassNamesArray()) {
                try {
                    Intent parentIntent = new Intent(this, Class.forName(className));
                    parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(parentIntent);
                    return true;
                } catch (ClassNotFoundException e) {
                    // try the next parent
                }
            }
        }
        // Reached by other items, and by Up when no parent class could be loaded.
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }
}
