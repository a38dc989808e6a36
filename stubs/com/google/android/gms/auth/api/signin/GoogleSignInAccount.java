// Stand-in for Google Sign-In, which needs Google Play services on a device and is not served here.
package com.google.android.gms.auth.api.signin;

/**
 * Stand-in: the account of a signed-in player.
 */
public class GoogleSignInAccount
{
}
