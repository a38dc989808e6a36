// Stand-in for Google Play Games, which needs Google Play services on a device and is not served here.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in: hands out the clients of the games services.
 */
public class Games
{

    public static VideosClient getVideosClient( Activity activity, GoogleSignInAccount account )
    {
        return new VideosClient();
    }

}
