// Stand-in for the AIR runtime: an ActionScript Array.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike AIR's FREArray, which also has setLength, this stub keeps the length that newArray gave
 * it.
 */
public class FREArray extends FREObject
{
	private FREArray( int numElements )
	{
		super( new ArrayList<FREObject>( Arrays.asList( new FREObject[numElements] ) ) );
	}

	public static FREArray newArray( int numElements )
	{
		return new FREArray( numElements );
	}

	@SuppressWarnings("unchecked")
	private List<FREObject> elements()
	{
		return (List<FREObject>) _value;
	}

	public long getLength()
	{
		return elements().size();
	}

	public FREObject getObjectAt( long index )
	{
		return elements().get( (int) index );
	}

	public void setObjectAt( long index, FREObject value )
	{
		elements().set( (int) index, value );
	}
}
