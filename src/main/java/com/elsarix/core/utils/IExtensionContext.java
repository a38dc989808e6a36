package com.elsarix.core.utils;

import android.app.Activity;

/**
 * The host's side of an extension: its activity, and the events sent back to the application.
 */
public interface IExtensionContext
{

    Activity getActivity( );

    void dispatchEvent( String code, String data );

}
