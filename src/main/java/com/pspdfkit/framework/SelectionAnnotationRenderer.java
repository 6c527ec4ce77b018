package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.events.EventBus;

/**
 * Renderer responsible for drawing link areas, with a highlighted state.
 *
 * @see LinkAnnotation
 */
public final class SelectionAnnotationRenderer extends AnnotationRenderer {

    /**
     * The paints are static, so the first draw sets the colors for all renderers in the process.
     * Later configurations with other colors have no effect.
     */
    private static boolean initialized = false;

    private static Paint highlightPaint;

    @NonNull private static Paint fillPaint = new Paint();
    @NonNull private static Paint strokePaint = new Paint();

    @NonNull private static Paint selectedFillPaint = new Paint();
    @NonNull private static Paint selectedStrokePaint = new Paint();

    /**
     * Both fields start at the unselected paints; the methods below switch them.
     */
    @NonNull private Paint currentFillPaint = fillPaint;
    @NonNull private Paint currentStrokePaint = strokePaint;

    private boolean selected = false;

    /**
     * Creates a new {@link AnnotationRenderer} instance for a given {@link LinkAnnotation}
     *
     * @param annotation The {@link LinkAnnotation} instance for which the renderer should render the selection indicators.
     */
    public SelectionAnnotationRenderer(@NonNull LinkAnnotation annotation) {
        super(annotation);
    }

    /**
     * Draws the area that is covered by an {@link LinkAnnotation}.
     *
     * @param context       The context in which the canvas should be rendered.
     * @param config        The annotation renderer configuration. This can be used to set some common rendering properties.
     * @param parentCanvas  The parent canvas the rendered annotation should be drawn to.
     */
    @Override
    public final void draw(@NonNull Context context, @NonNull AnnotationRenderConfiguration config, @NonNull final Canvas parentCanvas) {
        super.draw(context, config, parentCanvas);
        // We cache custom paints program wide, initialize them if they have not yet been initialized.
        if (!initialized) {
            initialized = true;
            highlightPaint = null;

            // Before Jelly Bean the paints use SRC_ATOP; from Jelly Bean on they use DARKEN.
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.DARKEN);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setXfermode(porterDuffXfermode);
            fillPaint.setColor(config.getLinkAnnotationBackgroundColor());

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setXfermode(porterDuffXfermode);
            strokePaint.setColor(config.getLinkAnnotationBorderColor());

            selectedFillPaint.setStyle(Paint.Style.FILL);
            selectedFillPaint.setXfermode(porterDuffXfermode);
            selectedFillPaint.setColor(config.getLinkAnnotationHighlightBackgroundColor());

            selectedStrokePaint.setStyle(Paint.Style.STROKE);
            selectedStrokePaint.setXfermode(porterDuffXfermode);
            selectedStrokePaint.setColor(config.getLinkAnnotationHighlightBorderColor());

            currentFillPaint = fillPaint;
            currentStrokePaint = strokePaint;
        }

        // Draw the selection indicator.
        final float density = context.getResources().getDisplayMetrics().density;
        // A corner radius of 2 dp; for example, at density 3.0 this is 6 pixels.
        final float borderRadius = 2.0f * density;
        // The fill is drawn before the stroke, so the border stays visible on top of it.
        parentCanvas.drawRoundRect(pageRect.getScreenRect(), borderRadius, borderRadius, currentFillPaint);
        parentCanvas.drawRoundRect(pageRect.getScreenRect(), borderRadius, borderRadius, currentStrokePaint);
    }

    /**
     * Indicates if the {@link AnnotationRenderer} implementation handles the given {@link EventBus} event.
     * If it returns true, further processing of this event will stop.
     * If it returns false, this event might be passed down to the {@link AnnotationRenderer} of other {@link Annotation} instances
     * if the event hierarchy allows it.
     *
     * @param eventBus The event bus that should be handled.
     *
     * @return true if handled, otherwise false.
     */
    @Override
    public final boolean handleEvent(@NonNull EventBus eventBus) {
        // If we have no action assigned, do nothing.
        AnnotationAction action = ((LinkAnnotation) annotation).getAction();
        // Returns true even without an action, so the event stops here and no other renderer gets
        // it.
        if (action == null) {
            return true;
        }
        // Send out an event informing that an annotation action has been triggered.
        eventBus.post(new DocumentEvents.AnnotationActionEvent(action));
        return true;
    }

    /**
     * Calling this selects the renderer: the highlight paints take effect on the next draw.
     */
    @Override
    public final boolean isEditable() {
        // Switch to the highlighted paints.
        selected = true;
        currentFillPaint = selectedFillPaint;
        currentStrokePaint = selectedStrokePaint;
        return true;
    }

    /**
     * Calling this clears the selection and brings back the normal paints.
     */
    @Override
    public final boolean isResizable() {
        // Switch back to the normal paints.
        selected = false;
        currentFillPaint = fillPaint;
        currentStrokePaint = strokePaint;
        return true;
    }

    /**
     * Returns true only if the renderer was selected; in that case it also switches back to the
     * normal paints.
     */
    @Override
    public final boolean isDeletable() {
        if (selected) {
            selected = false;
            currentFillPaint = fillPaint;
            currentStrokePaint = strokePaint;
            return true;
        }
        return false;
    }
}
