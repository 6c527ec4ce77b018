package com.pspdfkit.ui.editors;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationEditorFragment;
import com.pspdfkit.framework.NoteAnnotationEditor;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.Optional;

import rx.Observable;

/**
 * The annotation editor. Depending on the annotation type this shows one of the following editors:
 * <ul>
 * <li>Note editor</li>
 * </ul>
 */
public class AnnotationEditor {

    /**
     * Listener which will be notified when the editor is dismissed.
     */
    public interface OnChangeListener {

        /**
         * isAnnotationDeleted tells whether the annotation was deleted in the editor rather than
         * just edited.
         */
        void onChanged(AnnotationEditor editor, boolean isAnnotationDeleted);

    }

    /**
     * Tag of the fragment, that will be used to show the annotation editor in the {@link FragmentManager}.
     */
    @VisibleForTesting public static final String FRAGMENT_TAG = "PSPDFKit.AnnotationEditor";

    /**
     * Already-shown editors are found again through this fragment, which is registered under
     * FRAGMENT_TAG.
     */
    @VisibleForTesting @NonNull AnnotationEditorFragment editorFragment;
    @NonNull private FragmentManager fragmentManager;
    @Nullable private OnChangeListener listener;

    /**
     * Creates an annotation editor for the provided annotation using the predefined type of the annotation.
     * If there is no editor available for the provided annotation type then this method will return null
     * and no annotation editor will be shown.
     *
     * @param annotation The annotation to create an editor for.
     * @param pdfFragment A {@link PdfFragment} instance that is managing the current session.
     * @return The annotation editor currently supported editor types:
     * <ul>
     * <li>Note editor</li>
     * </ul>
     * If there is no editor available for the provided annotation type or the fragment has no document
     * then this method returns null.
     *
     */
    @Nullable
    public static AnnotationEditor create(@NonNull final AbstractAnnotation annotation, @NonNull final PdfFragment pdfFragment) {
        if (annotation == null) {
            throw new NullPointerException("Can't create annotation editor: annotation was null.");
        }

        AnnotationEditorFragment editorFragment = null;
        switch (annotation.getType()) {
            case NOTE:
                // Reuses a fragment already registered under FRAGMENT_TAG, for example after a
                // configuration change, instead of creating a second one.
                editorFragment = instantiateFragment(NoteAnnotationEditor.class, pdfFragment.getFragmentManager());
                break;
            default:
                break;
        }

        AnnotationEditor returnValue = null;
        // Without a loaded document there is nothing to save edits into, so null is returned even
        // when a fragment was found or created.
        if (editorFragment != null && pdfFragment.getDocument() != null) {
            returnValue = new AnnotationEditor(editorFragment, pdfFragment.getFragmentManager());
            editorFragment.setAnnotation(annotation);
            editorFragment.configuration = pdfFragment.getConfiguration();
            // These fields are set after the fragment is created but before show. A restored
            // fragment loses them, which is why findEditor sets them again.
            editorFragment.annotationProvider = pdfFragment.getDocument().getDocument();
            editorFragment.annotationDefaults = pdfFragment.getAnnotationDefaults();
            editorFragment.textDefaults = pdfFragment.getAnnotationPreferences();
        }

        return returnValue;
    }

    /**
     * Finds an already existing annotation editor. The editor must've been created previously using
     * {@link #create(AbstractAnnotation, PdfFragment)}.
     *
     * @param pdfFragment A {@link PdfFragment} instance that was used to create the existing annotation editor.
     * @return An instance of an already active annotation editor, or {@code null} if none was found.
     */
    public static AnnotationEditor findEditor(@NonNull PdfFragment pdfFragment) {
        // Fields that are not kept in the fragment are assigned again from the current
        // PdfFragment, because a recreated fragment has lost them.
        AnnotationEditorFragment editorFragment = (AnnotationEditorFragment) pdfFragment.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        AnnotationEditor annotationEditor = null;
        if (editorFragment != null && pdfFragment.getDocument() != null) {
            editorFragment.setAnnotationProvider(pdfFragment.getDocument().getDocument());
            editorFragment.configuration = pdfFragment.getConfiguration();
            editorFragment.annotationDefaults = pdfFragment.getAnnotationDefaults();
            editorFragment.textDefaults = pdfFragment.getAnnotationPreferences();
            annotationEditor = new AnnotationEditor(editorFragment, pdfFragment.getFragmentManager());
        }
        return annotationEditor;
    }

    /**
     * Creates an annotation editor for the provided annotation using the predefined type of the annotation.
     * If there is no editor available for the provided annotation type then this method will return null
     * and no annotation editor will be shown.
     *
     * @param annotation The annotation to create an editor for.
     * @param fragmentManager A {@link FragmentManager} instance to be used for showing the editor.
     * @param pdfDocument The {@link PdfDocument document} to use to update the annotation.
     * @param configuration Optional {@link PSPDFConfiguration configuration}.
     * @return The annotation editor currently supported editor types:
     * <ul>
     * <li>Note editor</li>
     * </ul>
     * If there is no editor available for the provided annotation type then this method returns null.
     */
    @Deprecated
    @Nullable
    public static AnnotationEditor createForAnnotation(@NonNull AbstractAnnotation annotation, @NonNull FragmentManager fragmentManager,
                                                       @NonNull PdfDocument pdfDocument, @Nullable PSPDFConfiguration configuration) {
        if (annotation == null) {
            throw new NullPointerException("Can't create annotation editor: annotation was null.");
        }

        AnnotationEditorFragment editorFragment = null;
        switch (annotation.getType()) {
            case NOTE:
                editorFragment = instantiateFragment(NoteAnnotationEditor.class, fragmentManager);
                break;
            default:
                break;
        }

        AnnotationEditor returnValue = null;
        // Unlike create, this path sets no annotation defaults or preferences on the fragment.
        if (editorFragment != null) {
            returnValue = new AnnotationEditor(editorFragment, fragmentManager);
            editorFragment.setAnnotation(annotation);
            editorFragment.configuration = configuration;
            editorFragment.annotationProvider = pdfDocument.getDocument();
        }

        return returnValue;
    }

    /**
     * Restore an annotation editor that is already showing.
     *
     * @param pdfDocument The document to use to update the annotation.
     * @param fragmentManager A {@link FragmentManager} instance to be used for showing the editor.
     * @param configuration Optional {@link com.pspdfkit.configuration.PSPDFConfiguration configuration}.
     * @return The restored annotation editor instance, or {@code null} if no annotation editor was found.
     */
    @Deprecated
    public static AnnotationEditor restoreEditor(@NonNull PdfDocument pdfDocument, @NonNull FragmentManager fragmentManager,
                                                 @Nullable PSPDFConfiguration configuration) {
        // Returns null when no editor fragment is registered under FRAGMENT_TAG.
        AnnotationEditorFragment editorFragment = (AnnotationEditorFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        AnnotationEditor annotationEditor = null;
        if (editorFragment != null) {
            editorFragment.setAnnotationProvider(pdfDocument.getDocument());
            editorFragment.configuration = configuration;
            annotationEditor = new AnnotationEditor(editorFragment, fragmentManager);
        }

        return annotationEditor;
    }

    private AnnotationEditor(@NonNull AnnotationEditorFragment editorFragment, @NonNull FragmentManager fragmentManager) {
        this.editorFragment = editorFragment;
        this.fragmentManager = fragmentManager;

        // The listener field is read when the editor is dismissed, not now, so setListener may be
        // called after construction. This also replaces any dismiss listener an earlier editor put
        // on the same fragment.
        this.editorFragment.dismissListener = new AnnotationEditorFragment.DismissListener() {
            @Override
            public void onEditorDismissed(AnnotationEditorFragment f, boolean isAnnotationDeleted) {
                if (listener != null) {
                    listener.onChanged(AnnotationEditor.this, isAnnotationDeleted);
                }
            }
        };
    }

    /**
     * Shows the annotation editor.
     *
     * @param readOnly Indicates whether the editor should be opened in read-only or in editable mode.
     */
    public void show(boolean readOnly) {
        // The read-only flag reaches the note editor only through its arguments. Other editor
        // types ignore readOnly.
        if (editorFragment instanceof NoteAnnotationEditor) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("NoteAnnotationEditor_readOnly", readOnly);
            editorFragment.setArguments(bundle);
        }
        // The fragment is shown under FRAGMENT_TAG so that findEditor and restoreEditor can locate
        // it later.
        editorFragment.show(fragmentManager, FRAGMENT_TAG);
    }

    /**
     * Shows the annotation editor in editable mode. To open the editor in read-only mode use {@link #show(boolean)}.
     */
    public void showEditable() {
        show(false);
    }

    public void setListener(@Nullable OnChangeListener listener) {
        this.listener = listener;
    }

    public Observable<Optional<AbstractAnnotation>> observeAnnotation(PdfDocument document) {
        return editorFragment.annotationState.loadAnnotation(document.getDocument());
    }

    @NonNull
    private static AnnotationEditorFragment instantiateFragment(Class<? extends AnnotationEditorFragment> clazz, FragmentManager fragmentManager) {
        AnnotationEditorFragment fragment = (AnnotationEditorFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            try {
                // Reflection requires the fragment class to have a public no-argument constructor.
                // Any failure is rethrown as IllegalStateException.
                fragment = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Could not instantiate annotation editor fragment. Fragment requires a public empty constructor!", e);
            }
        }
        return fragment;
    }
}
