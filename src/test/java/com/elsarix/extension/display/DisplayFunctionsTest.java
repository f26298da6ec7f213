/*
 * Drives each function through Host.call as AIR would and checks what it leaves on the window, the
 * decor view, the input method and the status event queue. Each test gets its own Host and window
 * and disposes the extension afterwards, so no mode controller carries over from one test to
 * another. Arguments given as Java Booleans, Integers, Strings or null are wrapped as AIR passes
 * them, so a test can also send a wrong type on purpose.
 */
package com.elsarix.extension.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.WindowInsetsControllerCompat;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.elsarix.extension.display.example.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayFunctionsTest
{
	/**
	 * The system UI flags that immersive mode must set on the decor view, compared as one exact
	 * value so that an extra or missing flag fails.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private final Host host = new Host();
	private final Window window = host.activity.get().getWindow();

	@After
	public void dispose()
	{
		host.extension.dispose();
	}

	private FREObject call( String name, Object... args )
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			Object arg = args[i];
			// Any other argument type is cast to String and fails with a ClassCastException, so
			// only these four kinds can be passed.
			objects[i] = arg instanceof Boolean ? FREObject.newObject( (Boolean) arg )
					: arg instanceof Integer ? FREObject.newObject( (Integer) arg )
					: arg == null ? null : FREObject.newObject( (String) arg );
		}
		return host.call( name, objects );
	}

	private boolean fullscreenFlag()
	{
		// Reads FLAG_FULLSCREEN from the window's layout attributes; the decor view's system UI
		// flags are checked separately.
		return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void answersSupportVersionAndImplementation() throws Exception
	{
		assertTrue( call( "isSupported" ).getAsBool() );
		assertEquals( "3.1", call( "version" ).getAsString() );
		assertEquals( "Android", call( "implementation" ).getAsString() );
	}

	@Test
	public void initWithoutFullscreenClearsTheFlagOnlyOnce() throws Exception
	{
		// The flag is set beforehand so that init clearing it can be seen.
		window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		assertTrue( call( "init", false ).getAsBool() );
		assertFalse( fullscreenFlag() );
		// init(false) also sets the cutout mode to never.
		assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, window.getAttributes().layoutInDisplayCutoutMode );

		// a second init creates no second controller
		window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		assertTrue( call( "init", false ).getAsBool() );
		// The flag stays set because the second init creates nothing, so nothing clears it again.
		assertTrue( fullscreenFlag() );
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void getDisplayMetricsDescribesTheDisplay() throws Exception
	{
		FREObject metrics = call( "getDisplayMetrics" );
		assertEquals( 720, metrics.getProperty( "widthPixels" ).getAsInt() );
		assertEquals( 1280, metrics.getProperty( "heightPixels" ).getAsInt() );
		assertEquals( 2.0, metrics.getProperty( "density" ).getAsDouble(), 0 );
		assertEquals( 320, metrics.getProperty( "densityDpi" ).getAsInt() );
		assertEquals( 320, metrics.getProperty( "xdpi" ).getAsDouble(), 0 );
		assertEquals( 320, metrics.getProperty( "ydpi" ).getAsDouble(), 0 );
	}

	@Test
	public void setDisplayModeSetsTheWindowAndKeepsItAfterFocusChanges() throws Exception
	{
		call( "init", true );
		View decor = window.getDecorView();
		assertTrue( call( "setDisplayMode", "immersive", "cutout_short_edges" ).getAsBool() );
		assertEquals( IMMERSIVE, decor.getSystemUiVisibility() );
		assertTrue( fullscreenFlag() );
		assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode );

		// the system shows its bars; the mode comes back 300 ms after the window regains focus
		decor.setSystemUiVisibility( 0 );
		// Calls whatever callback the window now has, which init replaced; nothing is restored
		// until the looper runs.
		window.getCallback().onWindowFocusChanged( true );
		assertEquals( 0, decor.getSystemUiVisibility() );
		// idle runs delayed posts too, so the 300 ms restore has happened by the next line.
		host.idle();
		assertEquals( IMMERSIVE, decor.getSystemUiVisibility() );

		// A null layout mode keeps short edges from before, as the cutout assertion below shows;
		// this mode drops the fullscreen flag and keeps only the two layout flags.
		assertTrue( call( "setDisplayMode", "fullscreenStatusBar", null ).getAsBool() );
		assertEquals( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility() );
		assertFalse( fullscreenFlag() );
		assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode );

		// fullscreen sets the window flag, and cutout_always maps to
		// LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS.
		call( "setDisplayMode", "fullscreen", "cutout_always" );
		assertTrue( fullscreenFlag() );
		assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.getAttributes().layoutInDisplayCutoutMode );

		// normal clears every visibility flag and the fullscreen flag.
		call( "setDisplayMode", "normal", "cutout_default" );
		assertEquals( 0, decor.getSystemUiVisibility() );
		assertFalse( fullscreenFlag() );
		assertEquals( WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, window.getAttributes().layoutInDisplayCutoutMode );

		// a new cutout mode alone, with no flag change after it, is handed back to the window too
		final Window.Callback callback = window.getCallback();
		final List<String> calls = new ArrayList<>();
		// Wraps the current callback in a proxy that records each method name and then forwards
		// the call, so the test can see whether onWindowAttributesChanged reached it.
		window.setCallback( (Window.Callback) Proxy.newProxyInstance( Window.Callback.class.getClassLoader(), new Class<?>[] { Window.Callback.class },
				( proxy, method, args ) -> { calls.add( method.getName() ); return method.invoke( callback, args ); } ) );
		call( "setDisplayMode", "normal", "cutout_never" );
		assertTrue( calls.contains( "onWindowAttributesChanged" ) );
	}

	@Test
	public void barStylesSetAppearanceAndColour() throws Exception
	{
		call( "init", true );
		// Reads the bar appearance directly from the window and decor view, apart from any object
		// the extension holds.
		WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat( window, window.getDecorView() );
		// Style 4 is expected to give light status bar appearance on a white bar, and style 0 dark
		// appearance on black.
		assertTrue( call( "setStatusBarStyle", 4 ).getAsBool() );
		assertTrue( bars.isAppearanceLightStatusBars() );
		assertEquals( Color.WHITE, window.getStatusBarColor() );
		call( "setStatusBarStyle", 0 );
		assertFalse( bars.isAppearanceLightStatusBars() );
		assertEquals( Color.BLACK, window.getStatusBarColor() );

		// Navigation style 2 gives light appearance; style 1 gives dark appearance on a
		// transparent bar.
		assertTrue( call( "setNavigationBarStyle", 2 ).getAsBool() );
		assertTrue( bars.isAppearanceLightNavigationBars() );
		call( "setNavigationBarStyle", 1 );
		assertFalse( bars.isAppearanceLightNavigationBars() );
		assertEquals( Color.TRANSPARENT, window.getNavigationBarColor() );
	}

	@Test
	public void darkModeWhilePausedIsDispatchedOnResume() throws Exception
	{
		call( "init", true );
		// The default qualifiers are not night, so the first answer is "light".
		assertEquals( "light", call( "userInterfaceStyle" ).getAsString() );
		host.activity.pause();
		// The change comes while the activity is paused; the single event checked below must come
		// from the resume that follows.
		host.night( true );
		host.activity.resume();
		// A second pause and resume with the style unchanged must not send the event again, hence
		// exactly one below.
		host.activity.pause().resume();

		List<String[]> events = host.context.takeStatusEvents();
		assertEquals( 1, events.size() );
		assertEquals( "userinterfacestyle_changed", events.get( 0 )[0] );
		assertEquals( "{\"style\":\"dark\"}", events.get( 0 )[1] );
		assertEquals( "dark", call( "userInterfaceStyle" ).getAsString() );

		// a disposed controller hears the activity no more
		((DisplayContext) host.context).controller().dispose();
		host.activity.pause().resume();
	}

	@Test
	public void insetsAnswerWhatTheScreenHas() throws Exception
	{
		call( "init", true );
		// Before Host has set any cutout, the function answers null.
		assertNull( call( "insets_getDisplayCutout" ) );

		// Bars and cutout are set separately; Host sends both each time, so the cutout call below
		// keeps these bars.
		host.systemBars( 0, 24, 0, 48 );
		host.cutout( 0, 32, 0, 0, new Rect( 120, 0, 200, 32 ) );
		FREObject cutout = call( "insets_getDisplayCutout" );
		assertEquals( 32, cutout.getProperty( "safeInsetTop" ).getAsInt() );
		assertEquals( 0, cutout.getProperty( "safeInsetBottom" ).getAsInt() );
		FREArray rects = (FREArray) cutout.getProperty( "boundingRects" );
		assertEquals( 1, rects.getLength() );
		assertEquals( 120, rects.getObjectAt( 0 ).getProperty( "x" ).getAsInt() );
		// 200 minus 120.
		assertEquals( 80, rects.getObjectAt( 0 ).getProperty( "width" ).getAsInt() );
		assertEquals( 32, rects.getObjectAt( 0 ).getProperty( "height" ).getAsInt() );

		FREObject safeArea = call( "insets_getSafeArea" );
		// Only the bars count here: top 24, bottom 48, left 0, with the cutout's 32 at the top
		// ignored.
		assertEquals( 24, safeArea.getProperty( "top" ).getAsInt() );
		assertEquals( 48, safeArea.getProperty( "bottom" ).getAsInt() );
		assertEquals( 0, safeArea.getProperty( "left" ).getAsInt() );
	}

	@Test
	public void keyboardShowShowsTheSoftInput() throws Exception
	{
		InputMethodManager imm = (InputMethodManager) host.activity.get().getSystemService( Context.INPUT_METHOD_SERVICE );
		// Host.call idles the looper, so the posted request has run before the check.
		assertTrue( call( "keyboard_show" ).getAsBool() );
		assertTrue( shadowOf( imm ).isSoftInputVisible() );
	}

	@Test
	public void wrongArgumentsAndCallsBeforeInitAnswerFalseOrNull() throws Exception
	{
		// Before init, the mode and bar calls answer false and the getters answer null.
		assertFalse( call( "setDisplayMode", "immersive", null ).getAsBool() );
		assertFalse( call( "setStatusBarStyle", 4 ).getAsBool() );
		assertNull( call( "userInterfaceStyle" ) );
		assertNull( call( "insets_getSafeArea" ) );

		// With no argument, args[0] is out of range; the exception is logged and init answers
		// false.
		assertFalse( call( "init" ).getAsBool() );
		// A String cannot be read as a Boolean, so this init fails the same way.
		assertFalse( call( "init", "yes" ).getAsBool() );
		call( "init", true );
		// The style arrives as a String and getAsInt throws, so the answer is false even after
		// init.
		assertFalse( call( "setStatusBarStyle", "4" ).getAsBool() );
		// An int where a String is expected makes getAsString throw, so the answer is false.
		assertFalse( call( "setDisplayMode", 1 ).getAsBool() );
	}
}
