/*
 * Connects a Cursor to a RecyclerView. The adapter owns the current cursor, moves it to the right
 * row for every bind and id lookup, and passes the moved cursor to the subclass's two-argument
 * onBindViewHolder.
 */
package com.evvero.technology.world.football.highlight;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A list adapter over the rows of a cursor, whose "_id" column gives the stable item ids.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;

    protected CursorRecyclerAdapter() {
        // With stable ids, the _id values from getItemId identify rows across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor);

    /** Shows the new cursor's rows and closes the old cursor. */
    public void changeCursor(Cursor newCursor) {
        // Passing the same cursor again would otherwise close the cursor that is still on screen.
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        // The old cursor is closed only after the switch and the change notice. Passing null
        // empties the list and still closes the old cursor.
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Needs a non-null cursor. The position stays in range because getItemCount reports
        // cursor.getCount().
        cursor.moveToPosition(position);
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        // Throws IllegalArgumentException when the cursor has no _id column.
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }
}
