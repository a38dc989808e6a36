/*
 * Connects Google Play Games video capture to the extension's event dispatcher, turning
 * capture-overlay and capture-state changes into string-named events. After sign-in, handleSignIn
 * calls checkAvailability, which asks the VideosClient whether capture is supported and reports
 * the answer through an availability event. start registers the overlay listener, then fetches the
 * capture overlay intent and launches it for a result. A RESULT_OK for that request starts a
 * one-second poll of the capture state; each poll compares the new state with the previous one to
 * dispatch started, stopped and closed events. The poll stops itself once the overlay is hidden.
 * Every client call first looks up the last signed-in account and does nothing without one, and
 * dispose unregisters the overlay listener.
 */
package com.elsarix.extension.gameservices.services.googleplay.recording;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.gameservices.events.ScreenRecordingEvent;
import com.elsarix.extension.gameservices.services.IScreenRecording;
import com.elsarix.extension.gameservices.utils.Errors;
import com.elsarix.extension.gameservices.utils.Logger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GooglePlayScreenRecording
        extends ActivityStateListener
        implements IScreenRecording
{

    public static final String TAG = GooglePlayScreenRecording.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult in start; onActivityResult compares against it
     * to tell the overlay's result from other activity results.
     */
    public static final int RC_SCREEN_RECORDING = 54433980;




    ///////////////////////////////////////////////////////////
    //
    //  VARIABLES
    //
    ///////////////////////////////////////////////////////////

    private IExtensionContext _extContext = null;

    /**
     * Last known availability; it starts false and only checkAvailability changes it, either from
     * a successful support check or by forcing false when no account is signed in.
     */
    private boolean _available = false;


    ///////////////////////////////////////////////////////////
    //
    //  CONSTRUCTOR
    //
    ///////////////////////////////////////////////////////////

    public GooglePlayScreenRecording( IExtensionContext extContext )
    {
        this._extContext = extContext;

        // One listener instance is kept in a field so that start registers and dispose unregisters
        // the same object. Only overlay state 1 produces an event; every other state is logged and
        // ignored.
        _listener = new VideosClient.OnCaptureOverlayStateListener()
        {
            @Override
            public void onCaptureOverlayStateChanged( int overlayState )
            {
                Logger.d( TAG, "onCaptureOverlayStateChanged( %d )", overlayState );
                // Guards against a missing context, since the callback arrives asynchronously from
                // the games client.
                if (_extContext != null)
                {
                    switch (overlayState)
                    {
                        case 1: // overlay shown
                        {
                            _extContext.dispatchEvent( "screenrecording:controls:shown", "" );
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            }
        };


        isSupported();
    }



    public void dispose( )
    {
        try
        {
            // Without a signed-in account nothing is unregistered, and the listener stays
            // registered if start had added it.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount( _extContext.getActivity() );
            if (account != null)
            {
                Games.getVideosClient( _extContext.getActivity(), account )
                     .unregisterOnCaptureOverlayStateChangedListener( _listener )
                     .addOnCompleteListener( new OnCompleteListener<Boolean>()
                     {
                         @Override
                         public void onComplete( @NonNull Task<Boolean> task )
                         {
                             Logger.d( TAG, "stop()::onComplete()[%b]: %b", task.isSuccessful(), task.isSuccessful() ? task.getResult() : null );
                         }
                     } );
            }

        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }



    /**
     * Re-runs the availability check so that listeners receive an availability event for the newly
     * signed-in account.
     */
    public void handleSignIn( )
    {
        checkAvailability();
    }




    ///////////////////////////////////////////////////////////
    //
    //  FUNCTIONALITY
    //
    ///////////////////////////////////////////////////////////

    /**
     * Check to see if the recording is available on this device. The result of the
     * check is dispatched asynchronously as an availability changed event.
     *
     * @return The last known availability value.
     */
    @Override
    public boolean checkAvailability( )
    {
        Logger.d( TAG, "checkAvailability()" );
        try
        {
            // A missing account is handled synchronously below, while a present account leads to
            // an asynchronous check.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount( _extContext.getActivity() );
            if (account != null)
            {
                Games.getVideosClient( _extContext.getActivity(), account )
                     .isCaptureSupported()
                     .addOnCompleteListener( new OnCompleteListener<Boolean>()
                     {
                         @Override
                         public void onComplete( @NonNull Task<Boolean> task )
                         {
                             Logger.d( TAG, "checkAvailability()::onComplete()[%b]: %b", task.isSuccessful(), task.isSuccessful() ? task.getResult() : null );
                             // A failed check leaves _available unchanged and dispatches nothing,
                             // so listeners keep whatever value they last received.
                             if (task.isSuccessful())
                             {
                                 _available = task.getResult();
                                 _extContext.dispatchEvent( "screenrecording:availability:changed",
                                                            ScreenRecordingEvent.formatAvailabilityForEvent( _available ) );
                             }
                         }
                     } );
                // Returns before the async check completes, so this is the previous value: the
                // first call returns false even on a supporting device, and the fresh answer
                // arrives only through the event.
                return _available;
            }
            else
            {
                // No account means no capture, so availability is forced false and the event is
                // dispatched immediately rather than from a callback.
                _available = false;
                _extContext.dispatchEvent( "screenrecording:availability:changed",
                                           ScreenRecordingEvent.formatAvailabilityForEvent( _available ) );
            }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        // Reached after an exception, or after the no-account branch has already reported false.
        return false;
    }


    /**
     * Registers the overlay state listener and shows the capture overlay.
     * Dispatches an error event if the overlay intent could not be retrieved.
     *
     * @return  Returns true if a signed in account was available.
     */
    @Override
    public boolean start( )
    {
        Logger.d( TAG, "start()" );

        try
        {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount( _extContext.getActivity() );
        if (account != null)
        {
            // The listener is registered before the overlay is requested so that the shown state
            // is not missed. The overlay intent is requested inside the completion callback, and
            // this happens even when registration failed, because task.isSuccessful() is only
            // logged.
            Games.getVideosClient( _extContext.getActivity(), account )
                 .registerOnCaptureOverlayStateChangedListener( _listener )
                 .addOnCompleteListener( new OnCompleteListener<Void>()
                 {
                     @Override
                     public void onComplete( @NonNull Task<Void> task )
                     {
                         Logger.d( TAG, "start()::registerOnCaptureOverlayStateChangedListener::onComplete()[%b]", task.isSuccessful() );

                         // Reuses the account captured when start began instead of looking it up
                         // again when the callback fires.
                         Games.getVideosClient( _extContext.getActivity(), account )
                                             .getCaptureOverlayIntent()
                                             .addOnSuccessListener( new OnSuccessListener<Intent>()
                                             {
                                                 @Override
                                                 public void onSuccess( Intent intent )
                                                 {
                                                     Logger.d( TAG, "start()::onSuccess()" );
                                                     try {
                                                         // Launched for a result so that the activity answer
                                                         // comes back to onActivityResult tagged with
                                                         // RC_SCREEN_RECORDING, which is what starts polling.
                                                         _extContext.getActivity().startActivityForResult( intent, RC_SCREEN_RECORDING );
                                                     }
                                                     catch (Exception e)
                                                     {
                                                         Errors.handleException( e );
                                                     }
                                                 }
                                             } )
                                             .addOnFailureListener( new OnFailureListener()
                                             {
                                                 @Override
                                                 public void onFailure( @NonNull Exception e )
                                                 {
                                                     Logger.d( TAG, "start()::onFailure()", e.getMessage() );
                                                     // Failure to obtain the overlay intent is reported
                                                     // as an error event with code 1 and the exception
                                                     // message.
                                                     _extContext.dispatchEvent( "screenrecording:error",
                                            ScreenRecordingEvent.formatForErrorEvent( 1,
                                                                                      e.getMessage() ) );
                                                 }
                                             } )
                         ;
                     }
                 } );

            // True means the requests were queued with a signed-in account, not that the overlay
            // was shown; overlay failures arrive later as error events.
            return true;
        }
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        // False when no account was signed in or an exception was thrown while queuing the
        // requests.
        return false;
    }


    /**
     * Stop recording. Not supported by this implementation.
     *
     * @return Always returns false.
     */
    @Override
    public boolean stop( )
    {
        Logger.d( TAG, "stop()" );

        return false;
    }


    /**
     * Both are created lazily by startTimer and reset to null when the overlay closes; a non-null
     * _task means polling is active. The no-argument Handler binds to the Looper of the thread
     * that first calls startTimer.
     */
    private Handler _handler = null;
    private Runnable _task = null;

    // Polls the capture state every second and dispatches events on changes
    private void startTimer( )
    {
        Logger.d( TAG, "startTimer()" );

        if (_handler == null)
        {
            _handler = new Handler();
        }

        if (_task == null)
        {
            _task = new Runnable()
            {
                @Override
                public void run( )
                {
                    Logger.d( TAG, "TIMER: run" );
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount( _extContext.getActivity() );
                    // Without an account the runnable neither polls nor reposts itself, so polling
                    // ends until startTimer runs again.
                    if (account != null)
                    {
                        try
                        {
                            Games.getVideosClient( _extContext.getActivity(), account )
                                 .getCaptureState()
                                 .addOnCompleteListener( new OnCompleteListener<CaptureState>()
                                 {
                                     @Override
                                     public void onComplete( @NonNull Task<CaptureState> task )
                                     {
                                         if (task.isSuccessful())
                                         {
                                             CaptureState currentState = task.getResult();
                                             // The first successful poll only records a baseline
                                             // and dispatches nothing, so a capture already
                                             // running at that moment produces no started event.
                                             if (_currentState == null)
                                             {
                                                 _currentState = currentState;
                                             }
                                             else
                                             {
                                                 // process differences
                                                 Logger.d( TAG, "captureMode = %d", currentState.getCaptureMode() );
                                                 Logger.d( TAG, "captureQuality = %d", currentState.getCaptureQuality() );
                                                 Logger.d( TAG, "isCapturing = %b", currentState.isCapturing() );
                                                 Logger.d( TAG, "isOverlayVisible = %b", currentState.isOverlayVisible() );
                                                 Logger.d( TAG, "isPaused = %b", currentState.isPaused() );

                                                 // The remaining checks are edge-triggered on the
                                                 // previous snapshot: for example, isCapturing false
                                                 // then true dispatches started once, and later polls
                                                 // that stay true dispatch nothing more.
                                                 if (!_currentState.isCapturing() && currentState.isCapturing())
                                                 {
                                                     _extContext.dispatchEvent( "screenrecording:started", "" );
                                                 }

                                                 // A transition from capturing to not capturing sends
                                                 // both stopped and complete, in that order.
                                                 if (_currentState.isCapturing() && !currentState.isCapturing())
                                                 {
                                                     _extContext.dispatchEvent( "screenrecording:stopped", "" );
                                                     _extContext.dispatchEvent( "screenrecording:complete",
                                                                                ScreenRecordingEvent.formatForCompleteEvent( "" ) );
                                                 }

                                                 // The overlay going from visible to hidden ends the
                                                 // session. Clearing the handler, the task and the
                                                 // snapshot makes the reschedule check below fail,
                                                 // and it makes the next startTimer call begin with a
                                                 // fresh baseline.
                                                 if (_currentState.isOverlayVisible() && !currentState.isOverlayVisible())
                                                 {
                                                     _extContext.dispatchEvent( "screenrecording:controls:closed", "" );

                                                     // the overlay was closed, so stop polling
                                                     _handler.removeCallbacks( _task );
                                                     _handler = null;
                                                     _task = null;
                                                     currentState = null;
                                                 }
                                                 _currentState = currentState;
                                             }
                                         }

                                         // Reposts from the completion callback rather than at a
                                         // fixed rate, so one state request is outstanding at a
                                         // time. A failed state task still reschedules, because
                                         // only the comparison step depends on success.
                                         if (_task != null && _handler != null)
                                         {
                                             _handler.postDelayed( _task, 1000 );
                                         }
                                     }
                                 } );
                        }
                        catch (Exception e)
                        {
                            // An exception while requesting the state skips the repost, which ends
                            // polling.
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Logger.d( TAG, "TIMER: account is null" );
                    }
                }
            };
        }

        // Removing pending callbacks before posting keeps repeated startTimer calls from queuing
        // duplicate runs of the same runnable.
        _handler.removeCallbacks( _task );
        _handler.post( _task );
    }



    ///////////////////////////////////////////////////////////
    //
    //  ACTIVITY STATE LISTENER
    //
    ///////////////////////////////////////////////////////////

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Logger.d( TAG, "onActivityResult( %d,  %d, ... )", requestCode, resultCode );

        if (requestCode == RC_SCREEN_RECORDING)
        {
            // A cancelled or failed overlay launch leaves polling off; only RESULT_OK for this
            // request code starts it.
            if (resultCode == Activity.RESULT_OK)
            {
                // start polling the capture state
                startTimer();
            }
        }
    }



    ///////////////////////////////////////////////////////////
    //
    //  CAPTURE STATE LISTENER
    //
    ///////////////////////////////////////////////////////////

    private VideosClient.OnCaptureOverlayStateListener _listener;
    /**
     * Snapshot from the previous poll, used for transition detection; null means no baseline has
     * been recorded yet.
     */
    private CaptureState _currentState = null;


    /**
     * Reports support unconditionally; the device-specific answer comes only from
     * checkAvailability's asynchronous event.
     */
    @Override
    public boolean isSupported( )
    {
        return true;
    }

}
