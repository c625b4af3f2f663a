/*
 * Shows a cursor's rows in a vertical RecyclerView. swapCursor hands a cursor to the adapter and
 * redraws the list. The adapter binds each row's title, relative date and thumbnail from named
 * columns. Each holder forwards taps to whichever RecyclerListeners interfaces the concrete screen
 * implements. The adapter's cursor is the one state that holders and adapter share, and the list
 * stays empty until swapCursor gives it a cursor.
 */
package wolf.wallpaper.queruhd;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;

/**
 * A screen that lists a cursor's rows: title, how long ago, thumbnail and a share button. A tap
 * on a row or on its share button goes to the screen's RecyclerListeners.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {
    /**
     * Made with the activity, so swapCursor can fill it even before onCreate attaches it to the
     * view.
     */
    private final RowAdapter adapter = new RowAdapter();

    @Override
    protected void setContentView() {
        setContentView(R.layout.recycler_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which calls setContentView(), so R.id.recycler exists by now.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Passing null empties the list, since getItemCount then returns 0.
     */
    public void swapCursor(Cursor cursor) {
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();
    }

    final class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView date;
        final ImageView thumbnail;
        final View share;

        RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            share = itemView.findViewById(R.id.share);
            // Both the row and its share button report to onClick, which tells them apart by
            // comparing the clicked view with share.
            itemView.setOnClickListener(this);
            share.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative while the row is being removed or rebound. Such taps
            // are dropped, as are taps with no cursor or with a row the cursor can no longer
            // reach.
            int position = getAdapterPosition();
            Cursor cursor = adapter.cursor;
            if (position < 0 || cursor == null || !cursor.moveToPosition(position)) {
                return;
            }
            // The screen is checked at tap time, so a subclass takes each kind of tap just by
            // implementing its listener. A tap whose listener it lacks does nothing.
            Object screen = AndromoRecyclerActivity.this;
            if (v == share && screen instanceof RecyclerListeners.ItemShareListener) {
                ((RecyclerListeners.ItemShareListener) screen).onItemShare(cursor, position);
            } else if (v != share && screen instanceof RecyclerListeners.ItemClickListener) {
                ((RecyclerListeners.ItemClickListener) screen).onItemClick(cursor, position);
            }
        }
    }

    final class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        Cursor cursor;

        @Override
        public int getItemCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // Columns are looked up by name with getColumnIndexOrThrow, so a cursor without title,
            // pubdate, thumb or media_link throws here.
            cursor.moveToPosition(position);
            holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

            String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            // A missing or unparsable pubdate leaves the date empty. A row published ten minutes
            // before binding shows text such as "10 minutes ago".
            Date published = pubDate == null ? null : DateUtils.parse(pubDate);
            holder.date.setText(published == null ? "" : DateUtils.formatElapsed(published, new Date()));

            String image = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            // Falls back to media_link when thumb is null or empty.
            if (TextUtils.isEmpty(image)) {
                image = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            }
            if (TextUtils.isEmpty(image)) {
                // Clearing cancels any Glide load still aimed at this recycled view, so an earlier
                // row's image cannot land in it after it is hidden.
                Glide.clear(holder.thumbnail);
                holder.thumbnail.setVisibility(View.GONE);
            } else {
                holder.thumbnail.setVisibility(View.VISIBLE);
                Glide.with(AndromoRecyclerActivity.this).load(image).into(holder.thumbnail);
            }
        }
    }
}
