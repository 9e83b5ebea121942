package androidx.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * Stands in for androidx.activity.ComponentDialog (activity 1.5+), which the activity 1.2.4
 * linked here lacks; only the synthetic outline file names it.
 */
public class ComponentDialog extends Dialog {
    public ComponentDialog(Context context) {
        super(context);
    }

    public ComponentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
