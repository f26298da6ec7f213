// Stand-in for the AIR runtime: an extension context. Status events are queued for the host,
// which takes them with takeStatusEvents(), as AIR hands them on to the ActionScript side.
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	private final List<String[]> _statusEvents = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void dispatchStatusEventAsync( String code, String level )
	{
		synchronized (_statusEvents)
		{
			_statusEvents.add( new String[] { code, level } );
		}
	}

	/** The host's side: the events dispatched since the last call, each { code, level }. */
	public List<String[]> takeStatusEvents()
	{
		synchronized (_statusEvents)
		{
			List<String[]> events = new ArrayList<String[]>( _statusEvents );
			_statusEvents.clear();
			return events;
		}
	}
}
