/*
 * Unchecked exception carrying only a message, used for processing failures.
 */
package com.pspdfkit.document.processor;

public class ProcessorException extends RuntimeException {

    public ProcessorException(String message) {
        super(message);
    }
}
