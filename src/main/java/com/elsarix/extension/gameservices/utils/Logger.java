/*
 * Formats the message with String.format and logs it at debug level under the tag.
 */
package com.elsarix.extension.gameservices.utils;

import android.util.Log;

/**
 * Debug logging with format strings.
 */
public class Logger
{

    public static void d( String tag, String format, Object... args )
    {
        Log.d( tag, String.format( format, args ) );
    }

}
