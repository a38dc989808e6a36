/*
 * Checks GooglePlayScreenRecording against the static sign-in and capture state, which each test
 * drives as the player would. Dispatched events are logged in _events, queued main-looper work
 * runs in idle, and assertEvents compares the log. Answers from task callbacks appear only after
 * idle, while overlay listener calls land at once.
 */
package com.elsarix.extension.gameservices.services.googleplay.recording;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elsarix.core.utils.IExtensionContext;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.VideosClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class GooglePlayScreenRecordingTest
{

    private Activity _activity;
    /**
     * Events in dispatch order; an event with empty data is kept as its code alone.
     */
    private final List<String> _events = new ArrayList<>();
    private GooglePlayScreenRecording _recording;


    @Before
    public void setUp( )
    {
        // The static state outlives each test, so it is reset before the recording is built;
        // closeOverlay also clears capturing.
        GoogleSignIn.signIn();
        VideosClient.setCaptureSupported( true );
        VideosClient.setFailure( null );
        VideosClient.closeOverlay();
        _activity = Robolectric.buildActivity( Activity.class ).setup().get();
        _recording = new GooglePlayScreenRecording( new IExtensionContext()
        {
            @Override
            public Activity getActivity( )
            {
                return _activity;
            }

            @Override
            public void dispatchEvent( String code, String data )
            {
                _events.add( data.isEmpty() ? code : code + " " + data );
            }
        } );
    }


    private void idle( )
    {
        // Runs task callbacks and any delayed work that falls due within one second of looper
        // time.
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
    }


    /**
     * Each call checks only the events since the last call, because the log is then cleared; with
     * no arguments it asserts that none arrived.
     */
    private void assertEvents( String... events )
    {
        assertEquals( Arrays.asList( events ), _events );
        _events.clear();
    }


    @Test
    public void handleSignInRechecksAvailability( )
    {
        _recording.handleSignIn();
        idle();
        assertEvents( "screenrecording:availability:changed {\"available\":true}" );
        assertTrue( _recording.isSupported() );
        assertFalse( _recording.stop() );
    }


    @Test
    public void checkAvailabilityDispatchesTheAnswerAndReturnsTheLastOne( )
    {
        // The first call returns false because its answer comes later in a callback; later calls
        // return the last answer received.
        assertFalse( _recording.checkAvailability() );
        idle();
        assertEvents( "screenrecording:availability:changed {\"available\":true}" );
        assertTrue( _recording.checkAvailability() );

        VideosClient.setCaptureSupported( false );
        _recording.checkAvailability();
        idle();
        // The earlier check and this one are both answered in the same idle, in call order: true,
        // then false.
        assertEvents( "screenrecording:availability:changed {\"available\":true}",
                      "screenrecording:availability:changed {\"available\":false}" );
    }


    @Test
    public void checkAvailabilitySignedOutIsFalse( )
    {
        GoogleSignIn.signOut();
        // Signed out, the false event arrives at once, with no idle.
        assertFalse( _recording.checkAvailability() );
        assertEvents( "screenrecording:availability:changed {\"available\":false}" );
    }


    @Test
    public void startLaunchesTheOverlayAndReportsItShown( )
    {
        // start returns true before any intent exists; the overlay is launched during idle, for a
        // result with RC_SCREEN_RECORDING.
        assertTrue( _recording.start() );
        idle();
        ShadowActivity.IntentForResult launched = shadowOf( _activity ).getNextStartedActivityForResult();
        assertEquals( VideosClient.ACTION_CAPTURE_OVERLAY, launched.intent.getAction() );
        assertEquals( GooglePlayScreenRecording.RC_SCREEN_RECORDING, launched.requestCode );

        VideosClient.showOverlay();
        assertEvents( "screenrecording:controls:shown" );
    }


    @Test
    public void startWithoutCaptureDispatchesError( )
    {
        // The overlay intent request fails, and the failure becomes an error event with code 1 and
        // the exception's message, though start already returned true.
        VideosClient.setCaptureSupported( false );
        assertTrue( _recording.start() );
        idle();
        assertNull( shadowOf( _activity ).getNextStartedActivityForResult() );
        assertEvents( "screenrecording:error {\"errorCode\":1,\"errorMessage\":\"Video capture is not supported on this device\"}" );
    }


    @Test
    public void startSignedOutLaunchesNothing( )
    {
        GoogleSignIn.signOut();
        assertFalse( _recording.start() );
        idle();
        assertNull( shadowOf( _activity ).getNextStartedActivityForResult() );
    }


    @Test
    public void resultOkPollsUntilTheOverlayCloses( )
    {
        // start is not called here, so no overlay listener is registered and showing the overlay
        // dispatches nothing.
        VideosClient.showOverlay();
        _recording.onActivityResult( GooglePlayScreenRecording.RC_SCREEN_RECORDING, Activity.RESULT_OK, null );
        idle();
        VideosClient.startCapturing();
        idle();
        assertEvents( "screenrecording:started" );
        VideosClient.stopCapturing();
        idle();
        // Stopping capture dispatches stopped, then complete; the path arrives as an empty string.
        assertEvents( "screenrecording:stopped", "screenrecording:complete {\"path\":\"\"}" );
        VideosClient.closeOverlay();
        idle();
        assertEvents( "screenrecording:controls:closed" );

        // Once the overlay has closed, capturing again dispatches no started event.
        VideosClient.showOverlay();
        idle();
        VideosClient.startCapturing();
        idle();
        assertEvents();
    }


    @Test
    public void cancelledResultStartsNoPolling( )
    {
        VideosClient.showOverlay();
        // A cancelled result starts no polling.
        _recording.onActivityResult( GooglePlayScreenRecording.RC_SCREEN_RECORDING, Activity.RESULT_CANCELED, null );
        idle();
        VideosClient.startCapturing();
        idle();
        assertEvents();
    }


    @Test
    public void disposeUnregistersTheOverlayListener( )
    {
        _recording.start();
        idle();
        _recording.dispose();
        idle();
        VideosClient.showOverlay();
        assertEvents();
    }


    @Test
    public void failedRequestsAreLoggedWithoutReadingAResult( )
    {
        _recording.start();
        idle();
        // From here every request fails; the check and dispose fail during idle, and the test
        // expects neither to dispatch an event.
        VideosClient.setFailure( new IllegalStateException( "Service unreachable" ) );
        _recording.checkAvailability();
        _recording.dispose();
        idle();
        VideosClient.setFailure( null );
        assertEvents();
    }

}
