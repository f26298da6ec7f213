// Stand-in for the AIR runtime: the view AIR draws the app into. It stands in for the device's
// screen too: getRootWindowInsets() answers the insets the host gave it (system bars and a
// display cutout), and the window's own when none were given.
package com.adobe.air;

import android.content.Context;
import android.view.View;
import android.view.WindowInsets;

public class AIRWindowSurfaceView extends View
{
	private WindowInsets _screenInsets;

	public AIRWindowSurfaceView( Context context )
	{
		super( context );
		setFocusable( true );
		setFocusableInTouchMode( true );
	}

	public void setScreenInsets( WindowInsets insets )
	{
		_screenInsets = insets;
	}

	@Override
	public WindowInsets getRootWindowInsets()
	{
		return _screenInsets != null ? _screenInsets : super.getRootWindowInsets();
	}
}
