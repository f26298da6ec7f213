/*
 * Turns the controller's DisplayCutout into an ActionScript Object holding the four safe insets
 * and boundingRects. boundingRects is an Array of Objects with x, y, width and height, one per
 * rect, in the cutout's order. No cutout, or no init, answers null, as does any exception once it
 * is logged.
 */
package com.elsarix.extension.display.functions.insets;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import android.graphics.Rect;
import android.view.DisplayCutout;

import com.adobe.fre.FREArray;
import com.elsarix.extension.display.DisplayContext;
import com.elsarix.extension.display.utils.Errors;

import java.util.List;

public class GetDisplayCutoutFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		try
		{
			DisplayCutout cutout = ((DisplayContext) context).controller().getDisplayCutout();
			if (cutout == null)
			{
				return null;
			}
			List<Rect> rects = cutout.getBoundingRects();
			// The array is sized up front and filled by index, so its length always equals the
			// number of rects, zero included.
			FREArray boundingRects = FREArray.newArray( rects.size() );
			for (int i = 0; i < rects.size(); i++)
			{
				Rect rect = rects.get( i );
				FREObject bounds = FREObject.newObject( "Object", null );
				bounds.setProperty( "x", FREObject.newObject( rect.left ) );
				bounds.setProperty( "y", FREObject.newObject( rect.top ) );
				// Width and height come from the Rect's edges: a rect from (120, 0) to (200, 32)
				// gives x 120, y 0, width 80 and height 32.
				bounds.setProperty( "width", FREObject.newObject( rect.width() ) );
				bounds.setProperty( "height", FREObject.newObject( rect.height() ) );
				boundingRects.setObjectAt( i, bounds );
			}
			FREObject result = FREObject.newObject( "Object", null );
			result.setProperty( "safeInsetTop", FREObject.newObject( cutout.getSafeInsetTop() ) );
			result.setProperty( "safeInsetBottom", FREObject.newObject( cutout.getSafeInsetBottom() ) );
			result.setProperty( "safeInsetLeft", FREObject.newObject( cutout.getSafeInsetLeft() ) );
			result.setProperty( "safeInsetRight", FREObject.newObject( cutout.getSafeInsetRight() ) );
			result.setProperty( "boundingRects", boundingRects );
			return result;
		}
		catch (Exception e)
		{
			Errors.handleException( e );
		}
		return null;
	}
}
