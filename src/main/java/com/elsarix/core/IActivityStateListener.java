/*
 * One handler for each activity event the context forwards: activity results, the lifecycle steps
 * from start to destroy, and configuration changes.
 */
package com.elsarix.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Told of the AIR activity's lifecycle, activity results and configuration changes by the
 * extension context it is registered with.
 */
public interface IActivityStateListener
{
	void onActivityResult( int requestCode, int resultCode, Intent intent );

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onConfigurationChanged( Configuration config );
}
