package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A named action: a viewer command such as "next page".
 */
public class NamedAction extends AnnotationAction {

    /** The named actions the viewer carries out. */
    public enum NamedActionType {
        NEXTPAGE,
        PREVIOUSPAGE,
        FIRSTPAGE,
        LASTPAGE,
        GOBACK,
        GOFORWARD,
        GOTOPAGE
    }

    /**
     * There is no equals here, so two named actions with the same type and parameter are not
     * equal, unlike GotoAction and UriAction.
     */
    @NonNull private final NamedActionType namedActionType;
    @Nullable private final String parameter;

    public NamedAction(@NonNull NamedActionType namedActionType, @Nullable String parameter) {
        this.namedActionType = namedActionType;
        this.parameter = parameter;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }

    @NonNull
    public NamedActionType getNamedActionType() {
        return namedActionType;
    }

    /** The text the command takes, such as the page of {@link NamedActionType#GOTOPAGE}, or null. */
    @Nullable
    public String getParameter() {
        return parameter;
    }

    @Override
    public String toString() {
        return "NamedAction{namedActionType=" + namedActionType + ", parameter=" + parameter + "}";
    }
}
