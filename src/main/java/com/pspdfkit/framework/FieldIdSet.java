package com.pspdfkit.framework;

import java.util.LinkedHashSet;

/**
 * The ids of changed annotation properties, in the order they were first changed.
 */
public final class FieldIdSet<T> extends LinkedHashSet<T> {
}
