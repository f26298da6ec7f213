/*
 * Answers insets_getSafeArea with the system bars insets as an Object of left, top, right and
 * bottom. Only the bars count; the cutout's safe insets are not merged in, so bars of 0, 24, 0, 48
 * give top 24 and bottom 48 whatever the cutout is. The answer is null before init or when the
 * controller has no insets.
 */
package com.elsarix.extension.display.functions.insets;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import android.graphics.Insets;

import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.utils.Errors;

public class GetSafeAreaFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		try
		{
			Insets insets = ((DisplayContext) context).controller().getSystemBarsInsets();
			if (insets == null)
			{
				return null;
			}
			FREObject result = FREObject.newObject( "Object", null );
			result.setProperty( "left", FREObject.newObject( insets.left ) );
			result.setProperty( "top", FREObject.newObject( insets.top ) );
			result.setProperty( "right", FREObject.newObject( insets.right ) );
			result.setProperty( "bottom", FREObject.newObject( insets.bottom ) );
			return result;
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return null;
	}
}
