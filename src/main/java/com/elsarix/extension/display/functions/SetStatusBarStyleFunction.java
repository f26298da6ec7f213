/*
 * Passes the first argument, read as an int, to the controller's status bar style call and answers
 * its Boolean. A String such as "4", a missing argument or a call before init gives false.
 */
package com.elsarix.extension.display.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.utils.Errors;

public class SetStatusBarStyleFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		boolean result = false;
		try
		{
			result = ((DisplayContext) context).controller().setStatusBarStyle( args[0].getAsInt() );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return FREObject.newObject( result );
	}
}
