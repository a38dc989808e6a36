/*
 * Drives one GooglePlayScreenRecording through a whole session and prints each call with its
 * return value, and each event as it is dispatched. It signs the player in, starts the recording
 * and hands back the overlay's result. It then shows, captures, stops and closes the overlay
 * through the VideosClient controls before stopping and disposing. Sign-in and capture state is
 * static and is not reset here, so the run begins signed out with capture allowed.
 */
package com.elsarix.extension.gameservices;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.gameservices.services.googleplay.recording.GooglePlayScreenRecording;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.VideosClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Runs a screen recording as its host does, with the stand-ins playing the player, and prints
 * each event. Not a test: run it with mvn -B -q test -Dtest=ScreenRecordingExample
 */
@RunWith( RobolectricTestRunner.class )
public class ScreenRecordingExample
{

    private static void step( String call, Object returned )
    {
        // Runs one second of queued main-looper work after the call; since returned was computed
        // before that, events from callbacks print above the line of the call that caused them.
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        System.out.println( returned == null ? call : call + " -> " + returned );
    }


    @Test
    public void run( )
    {
        Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
        GooglePlayScreenRecording recording = new GooglePlayScreenRecording( new IExtensionContext()
        {
            @Override
            public Activity getActivity( )
            {
                return activity;
            }

            @Override
            public void dispatchEvent( String code, String data )
            {
                System.out.println( "  event " + code + (data.isEmpty() ? "" : " " + data) );
            }
        } );

        step( "isSupported()", recording.isSupported() );
        // No account has been signed in yet, so this check is the signed-out case.
        step( "checkAvailability() signed out", recording.checkAvailability() );
        GoogleSignIn.signIn();
        recording.handleSignIn();
        step( "sign in, handleSignIn()", null );
        step( "checkAvailability()", recording.checkAvailability() );
        step( "start()", recording.start() );
        VideosClient.showOverlay();
        step( "show overlay", null );

        // The host's activity hands the overlay's result on with its request code.
        ShadowActivity.IntentForResult launched = shadowOf( activity ).getNextStartedActivityForResult();
        // start must already have launched the overlay, or launched would be null here.
        recording.onActivityResult( launched.requestCode, Activity.RESULT_OK, null );
        step( "RESULT_OK", null );
        VideosClient.startCapturing();
        step( "start capturing", null );
        VideosClient.stopCapturing();
        step( "stop capturing", null );
        VideosClient.closeOverlay();
        step( "close overlay", null );
        step( "stop()", recording.stop() );
        // dispose unregisters the recording's overlay listener.
        recording.dispose();
        step( "dispose()", null );
    }

}
