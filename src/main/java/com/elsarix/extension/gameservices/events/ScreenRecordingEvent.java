package com.elsarix.extension.gameservices.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats the data of the screenrecording events as JSON object strings.
 */
public class ScreenRecordingEvent
{

    public static String formatAvailabilityForEvent( boolean available )
    {
        return format( new String[] { "available" }, available );
    }


    public static String formatForErrorEvent( int errorCode, String errorMessage )
    {
        return format( new String[] { "errorCode", "errorMessage" }, errorCode, errorMessage );
    }


    public static String formatForCompleteEvent( String path )
    {
        return format( new String[] { "path" }, path );
    }


    private static String format( String[] names, Object... values )
    {
        JSONObject data = new JSONObject();
        try
        {
            for (int i = 0; i < names.length; i++)
            {
                data.put( names[i], values[i] == null ? JSONObject.NULL : values[i] );
            }
        }
        catch (JSONException e)
        {
            // Names are never null and the values are plain, so this is not reached.
        }
        return data.toString();
    }

}
