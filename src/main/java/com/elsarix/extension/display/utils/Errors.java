/*
 * Logs a caught exception with its stack trace under the DisplayErrors tag; a null message is
 * logged as "null".
 */
package com.elsarix.extension.display.utils;

import android.util.Log;

public class Errors
{
	public static final String TAG = "DisplayErrors";

	/** Writes a caught exception to the Android log; it is not thrown on to the host. */
	public static void handleException( Exception e )
	{
		Log.e( TAG, String.valueOf( e.getMessage() ), e );
	}
}
