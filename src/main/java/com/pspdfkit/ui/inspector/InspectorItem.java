package com.pspdfkit.ui.inspector;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * One row of a {@link PropertyInspector}: a picker for one property.
 */
public interface InspectorItem {

    /** The view the inspector shows for the item. */
    @NonNull
    View getView();
}
