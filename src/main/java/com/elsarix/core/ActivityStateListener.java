/*
 * Gives every IActivityStateListener handler an empty body, so a subclass such as
 * DisplayController overrides just the events it acts on.
 */
package com.elsarix.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * An IActivityStateListener whose handlers do nothing, so a listener overrides only those it
 * needs.
 */
public class ActivityStateListener implements IActivityStateListener
{
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent intent ) { }

	@Override
	public void onStart() { }

	@Override
	public void onRestart() { }

	@Override
	public void onResume() { }

	@Override
	public void onPause() { }

	@Override
	public void onStop() { }

	@Override
	public void onDestroy() { }

	@Override
	public void onConfigurationChanged( Configuration config ) { }
}
