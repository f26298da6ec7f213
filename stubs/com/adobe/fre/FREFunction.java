// Stand-in for the AIR runtime: a function that the ActionScript side calls by name.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call( FREContext context, FREObject[] args );
}
