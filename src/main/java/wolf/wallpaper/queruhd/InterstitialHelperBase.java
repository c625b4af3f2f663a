/*
 * Lets an interstitial ad run around a caller's action. requestShow stores the action and,
 * depending on the ContinueMode from getState and on isReady, either runs it at once or leaves it
 * for onAdDismissed or onAdError. Every path that runs the action also calls
 * AdBanner.onInterstitialFinished. requestShow does not call showAd itself. AudioServiceReceiver
 * uses the static audio fields.
 */
package wolf.wallpaper.queruhd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
    static LocalBroadcastManager localBroadcastManager;
    /**
     * AudioServiceReceiver stores pendingAudio only while this is true, and then sets it back to
     * false.
     */
    static boolean audioPaused;
    static AudioServiceReceiver audioReceiver;
    static AudioItem pendingAudio;
    static Context appContext;
    boolean shouldShow = true;
    /**
     * Holds at most one action; a new requestShow replaces one that has not run yet.
     */
    private Runnable pendingAction;

    /**
     * Clearing after run makes the action run at most once, so a later dismiss or error callback
     * does nothing.
     */
    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    protected abstract boolean canShow();

    protected abstract int getState();

    protected abstract boolean isLoaded();

    protected abstract boolean isReady();

    protected abstract void load();

    protected final void onAdDismissed() {
        if (getState() == ContinueMode.AFTER_DISMISS ||
                getState() == ContinueMode.AFTER_DISMISS_OR_ERROR) {
            runPendingAction();
        }
        AdBanner.onInterstitialFinished();
    }

    /**
     * Only AFTER_DISMISS_OR_ERROR runs the action on an error; under AFTER_DISMISS the action
     * stays pending until a dismiss or a new requestShow.
     */
    protected final void onAdError() {
        if (getState() == ContinueMode.AFTER_DISMISS_OR_ERROR) {
            runPendingAction();
        }
        AdBanner.onInterstitialFinished();
    }

    protected abstract boolean showAd(Activity activity);

    public String getDeveloperKey() {
        return "developer_forgot_about_this_one";
    }

    /**
     * Example: with AFTER_DISMISS and isReady false, the action runs now and false is returned.
     * With isReady true, it waits for onAdDismissed and true is returned. With AFTER_SHOW it
     * always runs now. IMMEDIATELY runs it before readiness is checked.
     */
    public final boolean requestShow(Runnable action) {
        this.pendingAction = action;
        if (getState() == ContinueMode.IMMEDIATELY) {
            runPendingAction();
            AdBanner.onInterstitialFinished();
        }
        boolean ready = isReady();
        if (getState() != ContinueMode.IMMEDIATELY && (!ready || getState() == ContinueMode.AFTER_SHOW)) {
            runPendingAction();
            AdBanner.onInterstitialFinished();
        }
        return ready;
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String serviceAction = intent.getAction();
                if ("".equals(serviceAction)) {
                    // Enum.valueOf throws for a missing or unknown state name; only Paused is
                    // acted on, and every other state returns without a change.
                    switch (AudioService.State.valueOf(intent.getStringExtra(""))) {

                        case Paused:
                            if (!audioPaused) {
                                return;
                            }
                            pendingAudio = (AudioItem) intent.getParcelableExtra("");
                            audioPaused = false;
                            return;
                    }
                    return;
                }
            }
        }
    }
}
