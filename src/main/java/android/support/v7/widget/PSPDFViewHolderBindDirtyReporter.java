package android.support.v7.widget;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A view holder that learns when the recycler view has bound it to an adapter position. It sits in
 * the recycler view's package to see the holder's flags, which the recycler view sets once the
 * adapter has bound the holder.
 */
public abstract class PSPDFViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PSPDFViewHolderBindDirtyReporter(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    void setFlags(int flags, int mask) {
        // Read before super.setFlags, which may change the flag.
        boolean wasBound = isBound();
        super.setFlags(flags, mask);
        // Reports both the change from unbound to bound and any call that sets the bound flag
        // again, so a rebind to a new position is reported too.
        if (!wasBound && isBound() || (mask & flags & FLAG_BOUND) != 0) {
            onViewHolderBindDirty();
        }
    }

    /**
     * Called each time the holder has been bound, when its adapter position is known.
     */
    protected abstract void onViewHolderBindDirty();
}
