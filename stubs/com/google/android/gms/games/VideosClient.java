// Stand-in for Google Play Games, which needs Google Play services on a device and is not served here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the video capture client. All clients share one capture service, held in static
 * fields; its static controls play the player's side of the overlay.
 */
public class VideosClient
{

    /**
     * Gets the changes of the capture overlay's state; 1 is shown.
     */
    public interface OnCaptureOverlayStateListener
    {
        void onCaptureOverlayStateChanged( int overlayState );
    }


    ///////////////////////////////////////////////////////////
    //
    //  CAPTURE SERVICE
    //
    ///////////////////////////////////////////////////////////

    public static final String ACTION_CAPTURE_OVERLAY = "com.google.android.gms.games.CAPTURE_OVERLAY";

    private static boolean _supported = true;
    private static final List<OnCaptureOverlayStateListener> _listeners = new ArrayList<>();
    private static boolean _overlayVisible = false;
    private static boolean _capturing = false;


    VideosClient( )
    {
    }


    ///////////////////////////////////////////////////////////
    //
    //  CLIENT
    //
    ///////////////////////////////////////////////////////////

    public Task<Boolean> isCaptureSupported( )
    {
        return Tasks.forResult( _supported );
    }


    public Task<Void> registerOnCaptureOverlayStateChangedListener( OnCaptureOverlayStateListener listener )
    {
        _listeners.add( listener );
        return Tasks.forResult( null );
    }


    public Task<Boolean> unregisterOnCaptureOverlayStateChangedListener( OnCaptureOverlayStateListener listener )
    {
        return Tasks.forResult( _listeners.remove( listener ) );
    }


    public Task<Intent> getCaptureOverlayIntent( )
    {
        if (!_supported)
        {
            return Tasks.forException( new IllegalStateException( "Video capture is not supported on this device" ) );
        }
        return Tasks.forResult( new Intent( ACTION_CAPTURE_OVERLAY ) );
    }


    public Task<CaptureState> getCaptureState( )
    {
        return Tasks.forResult( new CaptureState( 0, 0, _capturing, _overlayVisible, false ) );
    }


    ///////////////////////////////////////////////////////////
    //
    //  PLAYER CONTROLS
    //
    ///////////////////////////////////////////////////////////

    public static void setCaptureSupported( boolean supported )
    {
        _supported = supported;
    }


    public static void showOverlay( )
    {
        _overlayVisible = true;
        for (OnCaptureOverlayStateListener listener : new ArrayList<>( _listeners ))
        {
            listener.onCaptureOverlayStateChanged( 1 );
        }
    }


    public static void startCapturing( )
    {
        _capturing = true;
    }


    public static void stopCapturing( )
    {
        _capturing = false;
    }


    /**
     * Closing the overlay also ends a capture.
     */
    public static void closeOverlay( )
    {
        _overlayVisible = false;
        _capturing = false;
    }

}
