/*
 * Binds feed rows from the entries cursor. The title goes into the row's title view, and the
 * description and formatted publish date go into the views that the host activity's
 * ItemBindingUtils picks. The thumbnail loads through Picasso, and a tap opens the video's YouTube
 * watch page in another app. The context must be an AndromoActivity whose getItemBindingUtils
 * returns non-null, because every bind casts the context and uses that helper.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;

/**
 * One row per feed entry: title, description, date and thumbnail. A tap opens the video.
 */
public class FeedAdapter extends CursorRecyclerAdapter<ItemViewHolder> {

    private final Context context;
    private final String aspectRatio;

    public FeedAdapter(Context context, String aspectRatio) {
        this.context = context;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(parent, aspectRatio);
    }

    @Override
    protected void onBindViewHolder(ItemViewHolder holder, Cursor cursor) {
        ItemBindingUtils utils = ((AndromoActivity) context).getItemBindingUtils();
        holder.binding.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) utils.getPrimaryView(holder.binding)).setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        // pubdate holds either the stored or the API form. Text that parses as neither shows as an
        // empty date.
        Date date = DateUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        ((TextView) utils.getSecondaryView(holder.binding)).setText(date == null ? "" : DateFormat.getDateInstance().format(date));
        String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        // Rows with a null or empty thumbnail URL are not passed to Picasso.
        if (thumb != null && !thumb.isEmpty()) {
            Picasso.with(context).load(thumb).into(holder.binding.imageView);
        }
        // Read now and captured by the listener, because the shared cursor will have moved to
        // other rows by the time of the tap.
        final String videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
        // Set on every bind, so a recycled row opens the video it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
            }
        });
    }
}
