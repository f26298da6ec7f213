/*
 * Hands a display mode name and an optional layout mode to the controller and answers whether it
 * was applied. A missing or non-String first argument, or a call made before init, gives false; in
 * the first two cases the exception is logged.
 */
package com.elsarix.extension.display.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.utils.Errors;

public class SetDisplayModeFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		boolean result = false;
		try
		{
			// The layout mode may be left out or null, which keeps the current one
			String layoutMode = args.length > 1 && args[1] != null ? args[1].getAsString() : null;
			result = ((DisplayContext) context).controller().setDisplayMode( args[0].getAsString(), layoutMode );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return FREObject.newObject( result );
	}
}
