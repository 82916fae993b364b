/*
 * Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime is not served).
 * The binding classes that stubs/databinding_compiler.py writes extend it.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
