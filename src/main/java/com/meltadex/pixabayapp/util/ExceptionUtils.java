/*
 * Returns a throwable's stack trace as text, delegating to Apache Commons Lang.
 */
package com.meltadex.pixabayapp.util;

/**
 * Exception helpers.
 */
public class ExceptionUtils {

    public static String getStackTrace(Throwable throwable) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(throwable);
    }
}
