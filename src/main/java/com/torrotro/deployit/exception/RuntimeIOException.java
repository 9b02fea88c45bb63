/*
 * Unchecked wrapper that carries a message and the IOException or other cause.
 */
package com.torrotro.deployit.exception;

public class RuntimeIOException extends RuntimeException {

    public RuntimeIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
