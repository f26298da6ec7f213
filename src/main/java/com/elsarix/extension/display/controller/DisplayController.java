/*
 * Sits between the FRE functions and the Android window. Display metrics and the soft keyboard
 * work directly on the context's activity. The display mode, bar style, interface style and insets
 * calls go to a DisplayModeControllerAPI19 that init creates once and dispose releases. dispose
 * also clears the context, so later calls that reach the activity throw, and the functions answer
 * false or null.
 */
package com.elsarix.extension.display.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.controller.modes.DisplayModeControllerAPI19;
import com.elsarix.extension.display.utils.Logger;

/**
 * What the functions call. The display mode calls go to the display mode controller that init
 * creates; before init they answer false or null.
 */
public class DisplayController extends ActivityStateListener
{
	public static final String TAG = DisplayController.class.getSimpleName();

	private DisplayContext _extContext;
	private DisplayModeControllerAPI19 _displayModeController;

	public DisplayController( DisplayContext extContext )
	{
		_extContext = extContext;
	}

	public void dispose()
	{
		// The mode controller's dispose is what stops it hearing the activity and gives the window
		// callback back to the activity, as DisplayContextTest checks.
		if (_displayModeController != null)
		{
			_displayModeController.dispose();
			_displayModeController = null;
		}
		_extContext = null;
	}

	public boolean init( boolean fullscreen )
	{
		Logger.d( TAG, "init( %b )", fullscreen );
		// Only the first init creates the display mode controller
		if (_displayModeController == null)
		{
			// fullscreen is read only here, so a later init with a different value changes
			// nothing; the tests show that a second init does not clear FLAG_FULLSCREEN again.
			_displayModeController = new DisplayModeControllerAPI19( _extContext, fullscreen );
		}
		// Always true once this line is reached; a missing or wrongly typed argument fails
		// earlier, in InitFunction, which then answers false.
		return true;
	}

	public DisplayMetrics getDisplayMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics reports the whole display, with no area taken off for system decoration,
		// and needs no init. Under w360dp-h640dp-xhdpi it gives 720 by 1280 pixels at density 2.0.
		_extContext.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics( metrics );
		return metrics;
	}

	public boolean setDisplayMode( String mode, String layoutMode )
	{
		// Short-circuits, so before init nothing is called and the answer is false.
		return _displayModeController != null && _displayModeController.setDisplayMode( mode, layoutMode );
	}

	public boolean setStatusBarStyle( int style )
	{
		return _displayModeController != null && _displayModeController.setStatusBarStyle( style );
	}

	public boolean setNavigationBarStyle( int style )
	{
		return _displayModeController != null && _displayModeController.setNavigationBarStyle( style );
	}

	public String userInterfaceStyle()
	{
		return _displayModeController == null ? null : _displayModeController.userInterfaceStyle();
	}

	public DisplayCutout getDisplayCutout()
	{
		return _displayModeController == null ? null : _displayModeController.getDisplayCutout();
	}

	public Insets getSystemBarsInsets()
	{
		return _displayModeController == null ? null : _displayModeController.getSystemBarsInsets();
	}

	public boolean showKeyboard()
	{
		Logger.d( TAG, "showKeyboard()" );
		final Activity activity = _extContext.getActivity();
		// The work is posted to the UI thread, so true is returned before the keyboard is
		// requested; under Host, the idle in call runs it.
		activity.runOnUiThread( () -> {
			View view = FREUtils.getAIRWindowSurfaceView( activity );
			// The view is focused first because the input method shows for the view that has
			// focus.
			view.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.showSoftInput( view, 0 );
		});
		return true;
	}
}
