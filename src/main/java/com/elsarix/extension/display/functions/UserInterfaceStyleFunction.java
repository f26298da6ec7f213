/*
 * Answers the controller's current interface style as a String such as "light" or "dark". Before
 * init the controller gives null, which is returned as null rather than wrapped. An exception is
 * logged and also gives null.
 */
package com.elsarix.extension.display.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.utils.Errors;

public class UserInterfaceStyleFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		try
		{
			String style = ((DisplayContext) context).controller().userInterfaceStyle();
			return style == null ? null : FREObject.newObject( style );
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return null;
	}
}
