/*
 * Finds AIR's surface view by walking the activity's view tree from the decor view, depth first
 * and in child order.
 */
package com.elsarix.core.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.air.AIRWindowSurfaceView;

public class FREUtils
{
	/**
	 * AIR's surface view among the activity's views, or null when there is none.
	 */
	public static View getAIRWindowSurfaceView( Activity activity )
	{
		return findAIRWindowSurfaceView( activity.getWindow().getDecorView() );
	}

	private static View findAIRWindowSurfaceView( View view )
	{
		// The view itself is checked before its children, so the first match in that order wins
		// and nothing deeper is visited.
		if (view instanceof AIRWindowSurfaceView)
		{
			return view;
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View found = findAIRWindowSurfaceView( group.getChildAt( i ) );
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
