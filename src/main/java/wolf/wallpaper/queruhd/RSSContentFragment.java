/*
 * Builds a feed item page from its arguments. The title and date text go to TextViews. The WebView
 * loads the item's link when openLinkInApp is set, and otherwise renders the stored body as HTML.
 */
package wolf.wallpaper.queruhd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * One page of the feed item viewer: the item's title, how long ago it was published, and its
 * body as HTML, or its link when that is opened in the app.
 */
public class RSSContentFragment extends Fragment {
    /**
     * date is shown exactly as given, so callers pass text that is already formatted.
     */
    public static RSSContentFragment newInstance(String title, String link, String body, String date, boolean openLinkInApp) {
        RSSContentFragment fragment = new RSSContentFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("body", body);
        args.putString("date", date);
        args.putBoolean("openLinkInApp", openLinkInApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("date"));
        WebView webView = (WebView) view.findViewById(R.id.webview);
        if (args.getBoolean("openLinkInApp")) {
            // In this mode the stored body is not shown; the page comes from the network.
            webView.loadUrl(args.getString("link"));
        } else {
            // The link serves as the base URL, so relative links and images in the body resolve
            // against the item's page.
            webView.loadDataWithBaseURL(args.getString("link"), args.getString("body"), "text/html", "utf-8", null);
        }
        return view;
    }
}
