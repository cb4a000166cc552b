/*
 * Stand-in for androidx.viewbinding.ViewBindings from androidx.databinding:viewbinding, which no
 * registry here serves. Holds the one method that the app calls.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {
    }

    /** Finds the view with the given id below the root's children, or null when none has it. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        for (int index = 0; index < rootViewGroup.getChildCount(); index++) {
            T view = rootViewGroup.getChildAt(index).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
