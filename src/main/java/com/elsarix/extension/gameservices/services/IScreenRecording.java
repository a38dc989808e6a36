package com.elsarix.extension.gameservices.services;

/**
 * Screen recording of the application, as offered by a game service.
 */
public interface IScreenRecording
{

    boolean isSupported( );

    boolean checkAvailability( );

    boolean start( );

    boolean stop( );

}
