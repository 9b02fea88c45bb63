/*
 * Static guards that throw IllegalStateException, IllegalArgumentException or NullPointerException
 * when their check fails.
 */
package com.torrotro.deployit.checks;

public class Checks {

    /**
     * message is a String.format pattern and is only formatted when the check fails.
     */
    public static void checkTrue(boolean condition, String message, Object... args) {
        if (!condition) {
            throw new IllegalStateException(String.format(message, args));
        }
    }

    public static void checkArgument(boolean condition, String message, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }

    /**
     * Returns the reference so the check can be used inline in an assignment.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
