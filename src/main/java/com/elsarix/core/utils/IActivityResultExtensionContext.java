/*
 * The calls a controller makes on its extension context: reach the activity, send a code and a
 * message to ActionScript as a status event, start an activity whose result comes back to
 * registered listeners, and add or remove those listeners.
 */
package com.elsarix.core.utils;

import android.app.Activity;
import android.content.Intent;

import com.elsarix.core.ActivityStateListener;

/**
 * An extension context as its controllers use it: the AIR activity, status events to the
 * ActionScript side, activities started for a result, and lifecycle listeners.
 */
public interface IActivityResultExtensionContext
{
	Activity getActivity();

	void dispatchEvent( String code, String message );

	void startActivityForResult( Intent intent, int requestCode );

	void registerActivityStateListener( ActivityStateListener listener );

	void unregisterActivityStateListener( ActivityStateListener listener );
}
