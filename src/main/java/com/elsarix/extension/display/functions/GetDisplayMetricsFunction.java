/*
 * Answers getDisplayMetrics with a plain ActionScript Object, copied field by field from the
 * controller's DisplayMetrics. It needs no init. Any failure is logged and the caller gets null.
 */
package com.elsarix.extension.display.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import android.util.DisplayMetrics;

import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.utils.Errors;

public class GetDisplayMetricsFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		try
		{
			DisplayMetrics metrics = ((DisplayContext) context).controller().getDisplayMetrics();
			FREObject result = FREObject.newObject( "Object", null );
			result.setProperty( "widthPixels", FREObject.newObject( metrics.widthPixels ) );
			result.setProperty( "heightPixels", FREObject.newObject( metrics.heightPixels ) );
			// density, xdpi and ydpi are floats and widen to double, so they arrive as Numbers;
			// the other fields are ints.
			result.setProperty( "density", FREObject.newObject( metrics.density ) );
			result.setProperty( "densityDpi", FREObject.newObject( metrics.densityDpi ) );
			result.setProperty( "xdpi", FREObject.newObject( metrics.xdpi ) );
			result.setProperty( "ydpi", FREObject.newObject( metrics.ydpi ) );
			return result;
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return null;
	}
}
