/*
 * Receives a dashboard row's tap, together with the tapped view and its holder.
 */
package com.evvero.technology.world.football.highlight;

import android.view.View;

public interface DashboardItemListener {
    void onItemClick(View view, ItemViewHolder itemViewHolder);
}
