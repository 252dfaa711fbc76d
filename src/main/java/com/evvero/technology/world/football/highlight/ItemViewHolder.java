/*
 * Row holder built from the generated ItemBinding. Adapters reach the row's views through the
 * binding field.
 */
package com.evvero.technology.world.football.highlight;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evvero.technology.world.football.highlight.databinding.ItemBinding;

/**
 * One list row, inflated from the item layout. Its image is as wide as the list and as high as
 * the aspect ratio ("width:height") makes it.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ItemBinding binding;

    private ItemViewHolder(ItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public ItemViewHolder(ViewGroup parent, String aspectRatio) {
        this(ItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        // "16:9" in a 1080 px wide parent gives 1080 * 9 / 16 = 607 px, with integer division
        // dropping the fraction. A value without a colon throws ArrayIndexOutOfBoundsException,
        // and a non-numeric side throws NumberFormatException.
        String[] sides = aspectRatio.split(":");
        binding.imageView.getLayoutParams().height =
                parent.getWidth() * Integer.parseInt(sides[1]) / Integer.parseInt(sides[0]);
    }
}
