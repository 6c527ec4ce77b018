/*
 * Binds saved InkSignatures to 80 dp SignatureThumbnailViews and keeps a selection list beside
 * them. Each row's holder handles taps and long presses: with an empty selection a tap reports the
 * signature through onSignatureDeselected, otherwise it and any long press toggle the row through
 * toggleSelection, which updates the check mark directly and reports onSelectionStarted or
 * onSelectionCleared. Selection is matched by equals, and rows bound later take their check mark
 * from the list.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of saved signatures. A tap picks a signature; a long press starts selecting signatures,
 * after which taps toggle the selection.
 */
final class SignatureListAdapter extends RecyclerView.Adapter<SignatureListAdapter.ViewHolder> {

    /** Told about picked signatures and selection changes. */
    interface SignatureAdapterListener {
        /** A signature was tapped while nothing was selected. */
        void onSignatureDeselected(@NonNull InkSignature signature);

        /** A signature was added to the selection. */
        void onSelectionStarted();

        /** A signature was removed from the selection. */
        void onSelectionCleared();
    }

    /**
     * May stay null; every call through it is guarded.
     */
    @Nullable SignatureAdapterListener listener;
    @NonNull List<InkSignature> signatures = new ArrayList<>();
    @NonNull List<InkSignature> selectedSignatures = new ArrayList<>();

    public void setSignatures(@NonNull List<InkSignature> signatures) {
        // A copy, so later changes to the caller's list do not reach the adapter until it is set
        // again.
        this.signatures = new ArrayList<>(signatures);
        // Drops selected signatures that are no longer in the list, so the selection never refers
        // to a missing row.
        selectedSignatures.retainAll(this.signatures);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedSignatures.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final SignatureThumbnailView view = new SignatureThumbnailView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(parent.getContext(), 80)));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InkSignature signature = signatures.get(position);
        holder.view.setSignature(signature);
        // Holders are reused for other rows, so the check mark is set on every bind.
        holder.view.setChecked(selectedSignatures.contains(signature));
    }

    @Override
    public int getItemCount() {
        return signatures.size();
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @NonNull final SignatureThumbnailView view;

        ViewHolder(@NonNull SignatureThumbnailView view) {
            super(view);
            this.view = view;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // No position while the row is being removed or the data changed before layout; the
            // tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (selectedSignatures.isEmpty()) {
                if (listener != null) {
                    listener.onSignatureDeselected(signatures.get(position));
                }
            } else {
                toggleSelection(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            toggleSelection(position);
            // Returning true consumes the press, so no click follows it.
            return true;
        }

        private void toggleSelection(int position) {
            final InkSignature signature = signatures.get(position);
            // Each removal reports onSelectionCleared even when other signatures stay selected:
            // with two selected, unchecking one still calls it, and each addition reports
            // onSelectionStarted.
            if (selectedSignatures.remove(signature)) {
                view.setChecked(false);
                if (listener != null) {
                    listener.onSelectionCleared();
                }
            } else {
                selectedSignatures.add(signature);
                view.setChecked(true);
                if (listener != null) {
                    listener.onSelectionStarted();
                }
            }
        }
    }
}
