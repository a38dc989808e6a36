// Stand-in for Google Play Games, which needs Google Play services on a device and is not served here.
package com.google.android.gms.games.video;

/**
 * Stand-in: the state of the capture overlay at one moment.
 */
public class CaptureState
{

    private final int _captureMode;
    private final int _captureQuality;
    private final boolean _capturing;
    private final boolean _overlayVisible;
    private final boolean _paused;


    public CaptureState( int captureMode, int captureQuality, boolean capturing, boolean overlayVisible, boolean paused )
    {
        _captureMode = captureMode;
        _captureQuality = captureQuality;
        _capturing = capturing;
        _overlayVisible = overlayVisible;
        _paused = paused;
    }


    public int getCaptureMode( )
    {
        return _captureMode;
    }


    public int getCaptureQuality( )
    {
        return _captureQuality;
    }


    public boolean isCapturing( )
    {
        return _capturing;
    }


    public boolean isOverlayVisible( )
    {
        return _overlayVisible;
    }


    public boolean isPaused( )
    {
        return _paused;
    }

}
