/*
 * Builds the status event message for an interface style change: "dark" gives {"style":"dark"},
 * with the style inserted as is.
 */
package com.elsarix.extension.display.events;

public class UserInterfaceStyleEvent
{
	/** The event's data: a JSON object holding the style ("light", "dark" or "unspecified"). */
	public static String formatForEvent( String style )
	{
		return "{\"style\":\"" + style + "\"}";
	}
}
