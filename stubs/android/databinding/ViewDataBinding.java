/*
 * Stand-in for the data binding runtime's ViewDataBinding (the runtime library is not served: the
 * served baseLibrary lacks it). Own code written from the callers (databinding/ActivityVerifyBinding):
 * finds the views a binding names by id and runs its pending bindings on the next frame.
 */
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    /** Layouts included into a binding layout; none of the app's bindings has any. */
    public static class IncludedLayouts {
    }

    private View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /**
     * Returns an array of numBindings views: the root in slot 0 and, for each view under it whose
     * id is in viewsWithIds, that view in the slot the map gives.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
                                          int numBindings, IncludedLayouts includes,
                                          SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        collect(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void collect(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int slot = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        if (slot > 0 && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    protected void setRootView(View view) {
        root = view;
    }

    /** Runs executeBindings on the next frame, if there is still work pending then. */
    protected void requestRebind() {
        root.post(new Runnable() {
            @Override
            public void run() {
                executePendingBindings();
            }
        });
    }

    private void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();
}
