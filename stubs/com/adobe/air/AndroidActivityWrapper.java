// Stand-in for the AIR runtime: the wrapper of the AIR activity, which hands its lifecycle,
// configuration changes and activity results on to the listeners that extensions add.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper
{
	public enum ActivityState
	{
		STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
	}

	private static AndroidActivityWrapper _instance;

	private Activity _activity;
	private final List<ActivityResultCallback> _resultListeners = new ArrayList<ActivityResultCallback>();
	private final List<StateChangeCallback> _stateListeners = new ArrayList<StateChangeCallback>();

	public static synchronized AndroidActivityWrapper GetAndroidActivityWrapper()
	{
		if (_instance == null)
		{
			_instance = new AndroidActivityWrapper();
		}
		return _instance;
	}

	public Activity getActivity()
	{
		return _activity;
	}

	void setActivity( Activity activity )
	{
		_activity = activity;
	}

	public void addActivityResultListener( ActivityResultCallback listener )
	{
		_resultListeners.add( listener );
	}

	public void removeActivityResultListener( ActivityResultCallback listener )
	{
		_resultListeners.remove( listener );
	}

	public void addActivityStateChangeListner( StateChangeCallback listener )
	{
		_stateListeners.add( listener );
	}

	public void removeActivityStateChangeListner( StateChangeCallback listener )
	{
		_stateListeners.remove( listener );
	}

	// Copies, so a listener may remove itself while it is called.

	void onActivityStateChanged( ActivityState state )
	{
		for (StateChangeCallback listener : new ArrayList<StateChangeCallback>( _stateListeners ))
		{
			listener.onActivityStateChanged( state );
		}
	}

	void onConfigurationChanged( Configuration config )
	{
		for (StateChangeCallback listener : new ArrayList<StateChangeCallback>( _stateListeners ))
		{
			listener.onConfigurationChanged( config );
		}
	}

	void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>( _resultListeners ))
		{
			listener.onActivityResult( requestCode, resultCode, intent );
		}
	}
}
