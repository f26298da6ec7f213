/*
 * Answers version with VERSION_NAME from the generated BuildConfig, ignoring any arguments.
 */
package com.elsarix.extension.display.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import air.com.bartbonte.taptaptap.BuildConfig;

public class VersionFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		return FREObject.newObject( BuildConfig.VERSION_NAME );
	}
}
