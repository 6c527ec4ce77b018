/*
 * Stamp defaults build a fixed list of ten stamp items once, at construction. Each item gets a
 * label string read from the context and the same 200 by 70 point size. getStampItems returns them
 * in the order they were added, with the custom stamp last.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.utils.StampType;
import com.pspdfkit.ui.dialog.stamps.StampItem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Defaults of stamps: the status and signing stamps, and a custom stamp. */
public class StampDefaults extends AnnotationDefaults implements StampAnnotationDefaultsProvider {

    /** Size of the stamps in points. */
    private static final float WIDTH = 200;
    private static final float HEIGHT = 70;

    /**
     * Filled only in the constructor. getStampItems returns this list itself, so every caller sees
     * the same ten items in the same order.
     */
    @NonNull private final List<StampItem> stampItems = new ArrayList<>();

    public StampDefaults(@NonNull Context context) {
        // No flags are set: a stamp is chosen from the item list instead of through editable
        // properties.
        super(EnumSet.noneOf(AnnotationDefaultsFlag.class));
        // Labels are read through getString here, so they reflect the context's resources at
        // construction time and are not read again later.
        stampItems.add(StampItem.create(StampType.APPROVED, context.getString(R.string.pspdf__stamp_approved), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.NOT_APPROVED, context.getString(R.string.pspdf__stamp_not_approved), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.COMPLETED, context.getString(R.string.pspdf__stamp_completed), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.FINAL, context.getString(R.string.pspdf__stamp_final), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.VOID, context.getString(R.string.pspdf__stamp_void), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.REJECTED, context.getString(R.string.pspdf__stamp_rejected), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.INITIAL_HERE, context.getString(R.string.pspdf__stamp_initial_here), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.SIGN_HERE, context.getString(R.string.pspdf__stamp_sign_here), WIDTH, HEIGHT));
        stampItems.add(StampItem.create(StampType.WITNESS, context.getString(R.string.pspdf__stamp_witness), WIDTH, HEIGHT));
        // CUSTOM is the only type whose isBold returns false, so this last item is the one stamp
        // not drawn in bold.
        stampItems.add(StampItem.create(StampType.CUSTOM, context.getString(R.string.pspdf__custom_stamp), WIDTH, HEIGHT));
    }

    @NonNull
    @Override
    public List<StampItem> getStampItems() {
        return stampItems;
    }
}
