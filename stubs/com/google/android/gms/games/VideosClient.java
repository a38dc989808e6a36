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
    private static Exception _failure = null;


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
        return answer( _supported );
    }


    public Task<Void> registerOnCaptureOverlayStateChangedListener( OnCaptureOverlayStateListener listener )
    {
        if (_failure == null)
        {
            _listeners.add( listener );
        }
        return answer( null );
    }


    public Task<Boolean> unregisterOnCaptureOverlayStateChangedListener( OnCaptureOverlayStateListener listener )
    {
        return answer( _failure == null && _listeners.remove( listener ) );
    }


    public Task<Intent> getCaptureOverlayIntent( )
    {
        if (!_supported)
        {
            return Tasks.forException( new IllegalStateException( "Video capture is not supported on this device" ) );
        }
        return answer( new Intent( ACTION_CAPTURE_OVERLAY ) );
    }


    public Task<CaptureState> getCaptureState( )
    {
        return answer( new CaptureState( 0, 0, _capturing, _overlayVisible, false ) );
    }


    private static <T> Task<T> answer( T result )
    {
        return _failure == null ? Tasks.forResult( result ) : Tasks.<T>forException( _failure );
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


    /**
     * Makes every request fail with this error, as when the service can't be reached; null ends it.
     */
    public static void setFailure( Exception failure )
    {
        _failure = failure;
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
