package android.databinding;

import android.view.View;

/**
 * Stand-in for the data-binding runtime's base class, which no registry here serves: it keeps the
 * root view of a binding, the one member the app calls.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
