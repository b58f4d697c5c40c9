/*
 * Stand-in for the data binding runtime's DataBindingUtil (the runtime library is not served: the
 * served baseLibrary lacks it). Own code written from the callers (VerifyActivity): sets the
 * activity's content view and builds the binding class of that layout, named as the binding
 * compiler names it (layout activity_verify -> <R package>.databinding.ActivityVerifyBinding),
 * through that class's static bind(View, DataBindingComponent).
 */
package android.databinding;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /** Sets layoutId as the activity's content and returns the binding for it. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        try {
            Method bind = Class.forName(bindingClassName(activity.getResources(), layoutId))
                    .getMethod("bind", View.class, DataBindingComponent.class);
            return (T) bind.invoke(null, root, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no binding for layout " + layoutId, e);
        }
    }

    private static String bindingClassName(Resources resources, int layoutId) {
        StringBuilder name = new StringBuilder(resources.getResourcePackageName(layoutId))
                .append(".databinding.");
        for (String part : resources.getResourceEntryName(layoutId).split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return name.append("Binding").toString();
    }
}
