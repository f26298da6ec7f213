/*
 * Debug logging through String.format; arguments that don't fit the placeholders make format
 * throw.
 */
package com.elsarix.extension.display.utils;

import android.util.Log;

public class Logger
{
	/** Formats the message with String.format and writes it to the Android log. */
	public static void d( String tag, String format, Object... args )
	{
		Log.d( tag, String.format( format, args ) );
	}
}
