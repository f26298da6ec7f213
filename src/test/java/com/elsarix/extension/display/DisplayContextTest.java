/*
 * Checks the context's side toward AIR and toward the activity, with a fresh Host for each test
 * and the extension disposed after it. One test pins the set of function names. The other
 * registers a listener twice and follows activity results, a configuration change and lifecycle
 * steps into it. It then checks that init takes over the window callback, and that dispose gives
 * it back and stops all further events.
 */
package com.elsarix.extension.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.fre.FREObject;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.extension.display.example.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DisplayContextTest
{
	private final Host host = new Host();

	@After
	public void dispose()
	{
		host.extension.dispose();
	}

	@Test
	public void functionMapHoldsEveryNameTheActionScriptSideCalls()
	{
		// Compared as sets, so order is ignored but a missing or extra name fails.
		assertEquals( new TreeSet<>( Arrays.asList( "isSupported", "version", "implementation", "init",
				"getDisplayMetrics", "setDisplayMode", "setStatusBarStyle", "setNavigationBarStyle",
				"userInterfaceStyle", "insets_getDisplayCutout", "insets_getSafeArea", "keyboard_show" ) ),
				new TreeSet<>( host.context.getFunctions().keySet() ) );
	}

	@Test
	public void activityEventsReachEachListenerOnceUntilDispose()
	{
		final List<String> events = new ArrayList<>();
		ActivityStateListener listener = new ActivityStateListener()
		{
			@Override public void onActivityResult( int requestCode, int resultCode, Intent intent ) { events.add( "result " + requestCode + " " + resultCode ); }
			@Override public void onStart() { events.add( "start" ); }
			@Override public void onRestart() { events.add( "restart" ); }
			@Override public void onResume() { events.add( "resume" ); }
			@Override public void onPause() { events.add( "pause" ); }
			@Override public void onStop() { events.add( "stop" ); }
			@Override public void onDestroy() { events.add( "destroy" ); }
			@Override public void onConfigurationChanged( Configuration config ) { events.add( "configuration" ); }
		};
		DisplayContext context = (DisplayContext) host.context;
		context.registerActivityStateListener( listener );
		// Registering the same listener twice must still deliver each event only once, as the
		// expected list below shows.
		context.registerActivityStateListener( listener );

		Activity activity = host.activity.get();
		Intent request = new Intent( "pick" );
		context.startActivityForResult( request, 7 );
		// RESULT_OK is -1, hence "result 7 -1", with 7 being the request code passed to
		// startActivityForResult.
		shadowOf( activity ).receiveResult( request, Activity.RESULT_OK, null );
		host.night( true );
		// restart goes on through onStart, so the list shows restart, then start.
		host.activity.pause().stop().restart().resume();
		// The activity is still the same after night(true) because Host declares uiMode as
		// handled.
		assertSame( activity, host.activity.get() );
		assertEquals( Arrays.asList( "result 7 -1", "configuration", "pause", "stop", "restart", "start", "resume" ), events );

		host.call( "init", FREObject.newObject( true ) );
		// init puts some other object in place as the window's callback; after dispose it must be
		// the activity again, and idle first runs anything dispose posted.
		assertNotSame( activity, activity.getWindow().getCallback() );
		host.extension.dispose();
		host.idle();
		assertSame( activity, activity.getWindow().getCallback() );
		host.activity.pause().stop().destroy();
		// Still seven: the pause, stop and destroy after dispose reach no listener.
		assertEquals( 7, events.size() );
	}
}
