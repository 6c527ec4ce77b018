package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.List;

/** A store for current InkSignature s */
public interface SignatureStore {

    /** Add a signature in the store. */
    void addSignature(@NonNull InkSignature signature);

    /** Delete signatures from the store by their ids. */
    void deleteSignatures(@NonNull List<InkSignature> signatures);

    /** @return a list of signatures currently in the store */
    @NonNull
    List<InkSignature> getSignatures();
}
