/*
 * Holds direct references to the item layout's card, image and four text views, so callers can
 * fill a row without repeated lookups. inflate builds the view and passes it to bind, which runs
 * the constructor's findViewById calls once, and the fields never change after that.
 */
package com.evvero.technology.world.football.highlight.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvero.technology.world.football.highlight.R;

/**
 * The binding of the item layout, written as the data-binding compiler would make it.
 */
public class ItemBinding extends ViewDataBinding {
    public final CardView cardView;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView primaryView;
    public final TextView secondaryView;
    public final TextView tertiaryView;

    private ItemBinding(View root) {
        super(root);
        cardView = root.findViewById(R.id.card_view);
        imageView = root.findViewById(R.id.image_view);
        titleView = root.findViewById(R.id.title_view);
        primaryView = root.findViewById(R.id.primary_view);
        secondaryView = root.findViewById(R.id.secondary_view);
        tertiaryView = root.findViewById(R.id.tertiary_view);
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflating with false still lets root supply the layout params, but it returns the item
        // view rather than root, so bind always looks up ids on the item itself. Attaching to root
        // happens by hand afterwards.
        View view = inflater.inflate(R.layout.item, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    public static ItemBinding bind(View view) {
        return new ItemBinding(view);
    }
}
