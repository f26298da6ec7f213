/*
 * Passes the first argument, read as a Boolean, to the controller's init. A missing argument or
 * one that is not a Boolean throws inside the try, is logged, and leaves the answer false.
 */
package com.elsarix.extension.display.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.utils.Errors;

public class InitFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		boolean result = false;
		try
		{
			result = ((DisplayContext) context).controller().init( args[0].getAsBool() );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return FREObject.newObject( result );
	}
}
