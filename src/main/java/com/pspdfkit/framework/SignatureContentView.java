/*
 * Final, empty subclass of BaseSignatureView that adds no behavior.
 */
package com.pspdfkit.framework;

public final class SignatureContentView extends BaseSignatureView {}
