/*
 * Stand-in for the ad network's banner, which is not rebuilt here: a plain placeholder strip.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdNetworkBanner extends TextView {
    public AdNetworkBanner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
