package kotlinx.android.synthetic;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Finds the views behind the kotlinx.android.synthetic.main.* properties. The result is
 * unannotated, so a property built on it has the platform type the compiler plugin gave: callers
 * may use it with or without "?.", and it is null once the fragment's view is gone.
 */
public final class SyntheticViews {
    private SyntheticViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        // The search covers the whole fragment view tree. The result is null before onCreateView
        // or after the view is destroyed.
        return view == null ? null : view.findViewById(id);
    }
}
