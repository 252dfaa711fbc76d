/*
 * Adapter for the dashboard list. Titles come from a string array resource, every row's image is a
 * solid fill of toolbarColor, and taps go with their holder to the DashboardItemListener. Each
 * instance adds itself to a static weak set, so onResume can rebind every live dashboard. Each
 * instance also registers its own observer, so every notifyDataSetChanged reloads the titles
 * before rows are bound again. Setting toolbarColor therefore reloads the titles and rebinds every
 * row.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One row per dashboard title. A row's image is filled with the toolbar colour; a tap goes to
 * the listener.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /** The adapters of the dashboards alive now. */
    private static final Set<DashboardAdapter> adapters = Collections.newSetFromMap(new WeakHashMap<DashboardAdapter, Boolean>());

    /** An int that rebinds the rows when it changes. */
    public final class ColorHolder {
        private int color;

        public int get() {
            return color;
        }

        public void set(int color) {
            this.color = color;
            // Every row's image uses this colour, so all rows rebind. No check skips an unchanged
            // value.
            notifyDataSetChanged();
        }
    }

    /** Reloads the titles whenever the rows change, so they follow the current resources. */
    public final class ObserverHolder {
        /**
         * onChanged runs inside each notifyDataSetChanged call, before the layout it requests
         * binds any rows. Rows therefore read freshly loaded strings.
         */
        public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                titles = context.getResources().getStringArray(R.array.activity_000_titles);
            }
        };
    }

    public final ColorHolder toolbarColor = new ColorHolder();
    public final ObserverHolder observerHolder = new ObserverHolder();
    /**
     * Set once the constructor has registered the observer. Nothing here clears it.
     */
    public boolean observerRegistered;

    private final Context context;
    private final DashboardItemListener listener;
    private final String aspectRatio;
    /**
     * Replaced by the observer. getItemCount and onBindViewHolder always read the current array.
     */
    private String[] titles;

    public DashboardAdapter(Context context, DashboardItemListener listener, String aspectRatio) {
        this.context = context;
        this.listener = listener;
        this.aspectRatio = aspectRatio;
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        registerAdapterDataObserver(observerHolder.dataObserver);
        observerRegistered = true;
        // The set holds adapters weakly, so an adapter drops out once nothing else references it.
        adapters.add(this);
    }

    /** Rebinds the rows of every dashboard, as one comes back to the screen. */
    public static void onResume() {
        // Runs on the calling thread. Each adapter's observer reloads its titles as part of this
        // notification.
        for (DashboardAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder holder = new ItemViewHolder(parent, aspectRatio);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder goes along, so the listener can read the row's adapter position and
                // views.
                listener.onItemClick(view, holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.binding.titleView.setText(titles[position]);
        // A new ColorDrawable on each bind, filled with the colour current at that moment.
        holder.binding.imageView.setImageDrawable(new ColorDrawable(toolbarColor.get()));
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
