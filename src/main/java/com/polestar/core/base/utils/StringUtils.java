/*
 * Turns null into an empty string and returns any other value unchanged.
 */
package com.polestar.core.base.utils;

public final class StringUtils {

    public static String safe(String value) {
        return value == null ? "" : value;
    }
}
