// Stand-in for the AIR runtime: thrown when an FREObject is read as a type it does not hold.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception
{
	public FRETypeMismatchException( String message )
	{
		super( message );
	}
}
