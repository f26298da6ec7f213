/*
 * Stands in for the AIR runtime under Robolectric. The constructor registers AppEntry, builds and
 * sets up the activity, then initializes the extension and creates its context; every other member
 * assumes that has run. call looks a function up in the context's map and then runs the main
 * looper. night, systemBars and cutout change the configuration or the insets that AIR's surface
 * view is given.
 */
package com.elsarix.extension.display.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.adobe.air.AIRWindowSurfaceView;
import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.display.DisplayExtension;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The AIR host's part, under Robolectric: it starts the app's activity, loads the extension and
 * calls the context's functions. The other methods do what the OS does to the activity.
 */
public class Host
{
	public final ActivityController<AppEntry> activity;
	public final DisplayExtension extension = new DisplayExtension();
	public final FREContext context;

	/**
	 * The last bars and cutout set; screen sends both every time, so setting one keeps the other.
	 */
	private Insets _systemBars = Insets.NONE;
	/**
	 * Null until cutout is first called, so the insets sent before then carry no cutout.
	 */
	private DisplayCutout _cutout;

	public Host()
	{
		// As the app's manifest declares it: AppEntry handles these configuration changes itself
		ActivityInfo info = new ActivityInfo();
		info.name = AppEntry.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		// Because CONFIG_UI_MODE is listed, Robolectric's configurationChange in night calls
		// onConfigurationChanged on the same activity instead of recreating it.
		info.configChanges = ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION
				| ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_UI_MODE;
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addOrUpdateActivity( info );

		// setup runs create, start, postCreate, resume and visible, so the activity is resumed and
		// its window is attached before the extension starts.
		activity = Robolectric.buildActivity( AppEntry.class ).setup();
		extension.initialize();
		// DisplayExtension ignores the context type, so null is passed.
		context = extension.createContext( null );
	}

	/** Calls a function as AIR does, then lets the main looper run, delayed posts included. */
	public FREObject call( String name, FREObject... args )
	{
		// For a name missing from the map, get returns null and the call fails with a
		// NullPointerException.
		FREObject result = context.getFunctions().get( name ).call( context, args );
		idle();
		return result;
	}

	public void idle()
	{
		// runToEndOfTasks also runs posts that are delayed into the future, advancing the looper's
		// clock, so a delayed task queued by a call has run by the time call returns.
		shadowOf( Looper.getMainLooper() ).runToEndOfTasks();
	}

	/** The system's dark mode switched on or off, delivered to AppEntry as a configuration change. */
	public void night( boolean on )
	{
		// "+night" and "+notnight" are added to the current qualifiers rather than replacing them.
		RuntimeEnvironment.setQualifiers( on ? "+night" : "+notnight" );
		activity.configurationChange();
		idle();
	}

	/** The screen's system bars. */
	public void systemBars( int left, int top, int right, int bottom )
	{
		_systemBars = Insets.of( left, top, right, bottom );
		screen();
	}

	/** The screen's display cutout: its safe insets and its bounding rect on the top edge. */
	public void cutout( int left, int top, int right, int bottom, Rect boundingRect )
	{
		// The constructor takes the safe insets, then the left, top, right and bottom bounding
		// rects; only the top one is given, so getBoundingRects lists just that one.
		_cutout = new DisplayCutout( Insets.of( left, top, right, bottom ), null, boundingRect, null, null );
		screen();
	}

	private void screen()
	{
		// Cast without a check: setScreenInsets exists only on AIRWindowSurfaceView, and the
		// search returns null when the activity has no such view.
		AIRWindowSurfaceView view = (AIRWindowSurfaceView) FREUtils.getAIRWindowSurfaceView( activity.get() );
		view.setScreenInsets( new WindowInsets.Builder()
				.setInsets( WindowInsets.Type.systemBars(), _systemBars )
				.setDisplayCutout( _cutout )
				.build() );
	}
}
