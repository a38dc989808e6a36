package com.elsarix.extension.gameservices.utils;

import android.util.Log;

/**
 * Handles the exceptions that the extension catches, by logging them.
 */
public class Errors
{

    public static final String TAG = "Errors";


    public static void handleException( Exception e )
    {
        Log.e( TAG, String.valueOf( e.getMessage() ), e );
    }

}
