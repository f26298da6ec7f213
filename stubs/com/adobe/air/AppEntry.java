// Stand-in for the AIR runtime: the app's activity. Its content is AIR's surface view, and it
// hands its lifecycle, results and configuration changes to the activity wrapper's listeners.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper.ActivityState;

public class AppEntry extends Activity
{
	private final AndroidActivityWrapper _wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		_wrapper.setActivity( this );
		// Unlike AIR's AppEntry, which starts the runtime and runs the app's content in it, this
		// stub shows only an empty surface view.
		setContentView( new AIRWindowSurfaceView( this ) );
	}

	@Override
	protected void onStart()		{ super.onStart();		_wrapper.onActivityStateChanged( ActivityState.STARTED ); }

	@Override
	protected void onRestart()		{ super.onRestart();	_wrapper.onActivityStateChanged( ActivityState.RESTARTED ); }

	@Override
	protected void onResume()		{ super.onResume();		_wrapper.onActivityStateChanged( ActivityState.RESUMED ); }

	@Override
	protected void onPause()		{ super.onPause();		_wrapper.onActivityStateChanged( ActivityState.PAUSED ); }

	@Override
	protected void onStop()			{ super.onStop();		_wrapper.onActivityStateChanged( ActivityState.STOPPED ); }

	@Override
	protected void onDestroy()		{ super.onDestroy();	_wrapper.onActivityStateChanged( ActivityState.DESTROYED ); }

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		super.onActivityResult( requestCode, resultCode, intent );
		_wrapper.onActivityResult( requestCode, resultCode, intent );
	}

	@Override
	public void onConfigurationChanged( Configuration config )
	{
		super.onConfigurationChanged( config );
		_wrapper.onConfigurationChanged( config );
	}
}
