/*
 * Builds one photo page from its arguments: title, caption, whether the caption panel shows, and
 * the asset path of the photo, which it loads through BitmapCache. The image view is tagged with
 * its path and handed to an ImageViewTarget, so a late load sets the image only if the view still
 * shows that path. setCaptionVisible writes the new state back into the arguments, so a view
 * rebuilt by onCreateView keeps it.
 */
package wolf.wallpaper.queruhd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not kept in the arguments, so it is lost when the fragment is recreated; onCreateView then
     * fetches the shared instance.
     */
    private BitmapCache bitmapCache;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        view.findViewById(R.id.caption_panel).setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // a fragment that the pager restored after a restart has no cache handed in
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
        String path = args.getString(ARG_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag must be set before loadBitmap, since the target compares against it when the
        // decode finishes.
        photo.setTag(path);
        BitmapDrawable drawable = bitmapCache.loadBitmap(path, new ImageViewTarget(photo, path));
        // A cache hit is set at once; on a miss the target sets the image later on the main
        // thread.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // Registers the photo for a long-press context menu handled by the activity.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the caption panel, fading it when animated. The state is kept in the
     * arguments, so it also holds for a view made later.
     */
    public void setCaptionVisible(boolean visible, boolean animated) {
        // Written even when there is no view yet, so the next onCreateView applies it.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        View panel = getView() == null ? null : getView().findViewById(R.id.caption_panel);
        if (panel == null) {
            return;
        }
        if (animated) {
            // Fades from transparent to opaque when showing and the reverse when hiding, over 300
            // ms.
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            panel.startAnimation(fade);
        }
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
