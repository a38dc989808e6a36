package com.elsarix.core;

import android.content.Intent;

/**
 * Base for the parts of an extension that follow the host activity. The host hands each
 * activity result on to its listeners.
 */
public abstract class ActivityStateListener
{

    /**
     * Called with the result of an activity that was started for a result.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    }

}
