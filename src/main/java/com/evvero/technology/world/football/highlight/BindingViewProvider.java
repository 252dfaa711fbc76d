/*
 * Gives callers three views from one item layout without knowing its binding class. Each method
 * casts the binding to ItemBinding and returns one of its fields, so a binding of any other class
 * throws ClassCastException.
 */
package com.evvero.technology.world.football.highlight;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.evvero.technology.world.football.highlight.databinding.ItemBinding;

public final class BindingViewProvider implements ItemBindingUtils {
	@Override
	public final View getPrimaryView(final ViewDataBinding itemBinding) {
		final ItemBinding binding = (ItemBinding) itemBinding;
		return binding.primaryView;
	}

	@Override
	public final View getSecondaryView(final ViewDataBinding itemBinding) {
		final ItemBinding binding = (ItemBinding) itemBinding;
		return binding.secondaryView;
	}
	
	@Override
	public final View getTertiaryView(final ViewDataBinding itemBinding) {
		final ItemBinding binding = (ItemBinding) itemBinding;
		return binding.tertiaryView;
	}
}
