// Stand-in for Google Sign-In, which needs Google Play services on a device and is not served here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in: holds the signed-in player's account. signIn and signOut play the player's side.
 */
public class GoogleSignIn
{

    private static GoogleSignInAccount _account = null;


    /**
     * @return The signed-in player's account, or null when nobody is signed in.
     */
    public static GoogleSignInAccount getLastSignedInAccount( Context context )
    {
        return _account;
    }


    public static void signIn( )
    {
        _account = new GoogleSignInAccount();
    }


    public static void signOut( )
    {
        _account = null;
    }

}
