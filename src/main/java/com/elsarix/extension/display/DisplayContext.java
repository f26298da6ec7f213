/*
 * Connects an AIR native extension context to the Android activity wrapper, so that activity
 * results, lifecycle changes and configuration changes reach the registered listeners, and
 * publishes the named functions the extension exposes. The constructor subscribes this context to
 * the wrapper, and dispose undoes that, clears the listeners and disposes the controller. The
 * controller is created lazily and registers itself as a listener on creation, so it only receives
 * lifecycle events after controller() has been called once. Status events are sent asynchronously,
 * and any failure is discarded.
 */
package com.elsarix.extension.display;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.IActivityStateListener;
import com.elsarix.core.utils.IActivityResultExtensionContext;
import com.elsarix.extension.display.controller.DisplayController;
import com.elsarix.extension.display.functions.GetDisplayMetricsFunction;
import com.elsarix.extension.display.functions.ImplementationFunction;
import com.elsarix.extension.display.functions.InitFunction;
import com.elsarix.extension.display.functions.IsSupportedFunction;
import com.elsarix.extension.display.functions.SetDisplayModeFunction;
import com.elsarix.extension.display.functions.SetNavigationBarStyleFunction;
import com.elsarix.extension.display.functions.SetStatusBarStyleFunction;
import com.elsarix.extension.display.functions.UserInterfaceStyleFunction;
import com.elsarix.extension.display.functions.VersionFunction;
import com.elsarix.extension.display.functions.insets.GetDisplayCutoutFunction;
import com.elsarix.extension.display.functions.insets.GetSafeAreaFunction;
import com.elsarix.extension.display.functions.keyboard.ShowFunction;
import com.elsarix.extension.display.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DisplayContext extends FREContext
implements	IActivityResultExtensionContext,
			ActivityResultCallback,
			StateChangeCallback
{
	public final static String TAG = DisplayContext.class.getSimpleName();
	
	
	////////////////////////////////////////////////////////////////////////
	//
	//	VARIABLES
	//
	
	private AndroidActivityWrapper 					_aaw;
	/**
	 * Listeners in registration order, with no duplicates; the list is null after dispose.
	 */
	private ArrayList <IActivityStateListener>		_listeners;
	
	
	
	////////////////////////////////////////////////////////////////////////
	//
	//	CONSTRUCTOR / INIT
	//
	
	public DisplayContext()
	{
		super();
		
		// Registering this instance makes the wrapper call onActivityResult,
		// onActivityStateChanged and onConfigurationChanged here.
		_aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		_aaw.addActivityResultListener( this );
		_aaw.addActivityStateChangeListner( this );
		_listeners = new ArrayList <IActivityStateListener>();
	}
	
	
	@Override
	public void dispose()
	{
		if (_listeners != null) {
			_listeners.clear();
			_listeners = null;
		}
		
		// Removing both wrapper subscriptions stops further callbacks to this disposed context.
		if (_aaw != null) {
			_aaw.removeActivityResultListener( this );
			_aaw.removeActivityStateChangeListner( this );
			_aaw = null;
		}
		
		// The controller was also a listener, but it has already been dropped with the list, so it
		// only needs its own cleanup here.
		if (_controller != null)
		{
			_controller.dispose();
			_controller = null;
		}
	}
	
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A fresh map is built on every call; each key is the name the ActionScript side passes to
		// invoke that function.
		Map <String, FREFunction> map = new HashMap <String, FREFunction>();

		map.put( "isSupported",						new IsSupportedFunction() );
		map.put( "version",							new VersionFunction() );
		map.put( "implementation",					new ImplementationFunction() );
		
		//
		//	init
		//
		map.put( "init",							new InitFunction() );
		map.put( "getDisplayMetrics",				new GetDisplayMetricsFunction() );
		map.put( "setDisplayMode",					new SetDisplayModeFunction() );
		map.put( "setStatusBarStyle",				new SetStatusBarStyleFunction() );
		map.put( "setNavigationBarStyle",			new SetNavigationBarStyleFunction() );
		map.put( "userInterfaceStyle",				new UserInterfaceStyleFunction() );
		
		
		//
		// 	insets
		//
		map.put( "insets_getDisplayCutout", 		new GetDisplayCutoutFunction() );
		map.put( "insets_getSafeArea", 				new GetSafeAreaFunction() );
		
		
		//
		//	keyboard
		//
		
		map.put( "keyboard_show",					new ShowFunction() );
		
		
		return map;
	}
	
	
	
	
	
	//
	// Controller
	private DisplayController _controller = null;
	/**
	 * The first call creates the controller and registers it, and later calls return the same
	 * instance until dispose resets the field.
	 */
	public DisplayController controller()
	{
		if (_controller == null)
		{
			_controller = new DisplayController( this );
			registerActivityStateListener( _controller );
		}
		return _controller;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////
	//
	//	HANDLERS
	//

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Every listener receives the same request and result codes in registration order, and
		// each one must check whether the request code is its own.
		for (IActivityStateListener listener : _listeners)
		{
			listener.onActivityResult( requestCode, resultCode, intent );
		}
	}
	

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state)
	{
		Logger.d( TAG, "onActivityStateChanged()" );
		for (IActivityStateListener listener : _listeners)
		{
			// Each wrapper state maps to exactly one listener callback, and any other state is
			// ignored.
			switch (state)
			{
				case DESTROYED:
					listener.onDestroy();
					break;
					
				case PAUSED:
					listener.onPause();
					break;
					
				case RESTARTED:
					listener.onRestart();
					break;
					
				case RESUMED:
					listener.onResume();
					break;
					
				case STARTED:
					listener.onStart();
					break;
					
				case STOPPED:
					listener.onStop();
					break;
					
				default:
					break;
			}
		}
	}


	@Override
	public void onConfigurationChanged( Configuration config )
	{
		Logger.d( TAG, "onConfigurationChanged()" );
		for (IActivityStateListener listener : _listeners)
		{
			listener.onConfigurationChanged( config );
		}
	}
	


	
	////////////////////////////////////////////////////////////////////////
	//
	//	EVENT DISPATCH
	//
	
	@Override
	public void dispatchEvent(String code, String message)
	{
		try
		{
			// If sending fails, the exception is swallowed and the event is lost without any
			// signal to the caller.
			dispatchStatusEventAsync( code, message );
		}
		catch (Exception e) 
		{
		}
	}
	
	
	
	////////////////////////////////////////////////////////////////////////
	//
	//	UI METHODS
	//

	@Override
	public void startActivityForResult( Intent intent, int requestCode )
	{
		try
		{
			// If no activity is available, the NullPointerException is caught and printed, so no
			// result will arrive for this requestCode.
			getActivity().startActivityForResult( intent, requestCode );
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void registerActivityStateListener( ActivityStateListener listener )
	{
		try
		{
			// contains() compares with equals, so registering the same listener twice keeps a
			// single entry; after dispose the null list throws and the catch block only prints it.
			if (!_listeners.contains( listener ))
			{
				_listeners.add( listener );
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	@Override
	public void unregisterActivityStateListener( ActivityStateListener listener )
	{
		try
		{
			// The list is null after dispose, which also unregisters every listener.
			if (_listeners != null && _listeners.contains( listener ))
			{
				_listeners.remove( listener );
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


}
