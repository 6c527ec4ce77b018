package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved signatures as a list. A tap picks a signature; a long press starts selecting
 * signatures (to delete them), and while some are selected taps add or remove signatures from the
 * selection.
 */
final class SignatureListAdapter extends RecyclerView.Adapter<SignatureListAdapter.SignatureViewHolder> {

    /** Told what the user does with the list. */
    interface SignatureAdapterListener {
        /** A signature was picked. */
        void onSignatureDeselected(@NonNull InkSignature signature);

        /** A signature was added to the selection. */
        void onSelectionStarted();

        /** A signature was removed from the selection. */
        void onSelectionCleared();
    }

    static final class SignatureViewHolder extends RecyclerView.ViewHolder {
        @NonNull final SignatureThumbnailView view;

        SignatureViewHolder(@NonNull SignatureThumbnailView view) {
            super(view);
            this.view = view;
        }
    }

    @NonNull List<InkSignature> signatures = new ArrayList<>();
    @NonNull List<InkSignature> selectedSignatures = new ArrayList<>();
    @Nullable SignatureAdapterListener listener;

    void setSignatures(@NonNull List<InkSignature> signatures) {
        this.signatures = new ArrayList<>(signatures);
        selectedSignatures.retainAll(this.signatures);
        notifyDataSetChanged();
    }

    void clearSelection() {
        selectedSignatures.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }

    @Override
    public SignatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SignatureThumbnailView view = new SignatureThumbnailView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(parent.getContext(), 72)));
        return new SignatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SignatureViewHolder holder, int position) {
        final InkSignature signature = signatures.get(position);
        holder.view.setSignature(signature);
        holder.view.setChecked(selectedSignatures.contains(signature));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSignatures.isEmpty()) {
                    if (listener != null) {
                        listener.onSignatureDeselected(signature);
                    }
                } else {
                    toggleSelection(holder, signature);
                }
            }
        });
        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(holder, signature);
                return true;
            }
        });
    }

    private void toggleSelection(@NonNull SignatureViewHolder holder, @NonNull InkSignature signature) {
        boolean selected = !selectedSignatures.remove(signature);
        if (selected) {
            selectedSignatures.add(signature);
        }
        holder.view.setChecked(selected);
        if (listener != null) {
            if (selected) {
                listener.onSelectionStarted();
            } else {
                listener.onSelectionCleared();
            }
        }
    }

    @Override
    public int getItemCount() {
        return signatures.size();
    }
}
