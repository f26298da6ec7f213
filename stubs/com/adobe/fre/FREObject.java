// Stand-in for the AIR runtime: an ActionScript value as the extension sees it. It holds a
// Boolean, an int, a Number (double), a String, or an object's properties.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject
{
	protected final Object _value;

	protected FREObject( Object value )
	{
		_value = value;
	}

	public static FREObject newObject( boolean value )	{ return new FREObject( value ); }
	public static FREObject newObject( int value )		{ return new FREObject( value ); }
	public static FREObject newObject( double value )	{ return new FREObject( value ); }
	public static FREObject newObject( String value )	{ return new FREObject( value ); }

	/** An instance of an ActionScript class; here every class is a plain object of properties. */
	public static FREObject newObject( String className, FREObject[] constructorArgs )
	{
		// Here className and constructorArgs are ignored, whereas AIR creates an instance of the
		// named ActionScript class and passes the arguments to its constructor.
		return new FREObject( new LinkedHashMap<String, FREObject>() );
	}

	public boolean getAsBool() throws FRETypeMismatchException
	{
		return (Boolean) as( Boolean.class );
	}

	public int getAsInt() throws FRETypeMismatchException
	{
		return (Integer) as( Integer.class );
	}

	/** An int is a Number in ActionScript, so it reads as a double too. */
	public double getAsDouble() throws FRETypeMismatchException
	{
		return ((Number) as( Number.class )).doubleValue();
	}

	public String getAsString() throws FRETypeMismatchException
	{
		return (String) as( String.class );
	}

	public FREObject getProperty( String name ) throws FRETypeMismatchException
	{
		return properties().get( name );
	}

	public void setProperty( String name, FREObject value ) throws FRETypeMismatchException
	{
		properties().put( name, value );
	}

	@SuppressWarnings("unchecked")
	private Map<String, FREObject> properties() throws FRETypeMismatchException
	{
		return (Map<String, FREObject>) as( Map.class );
	}

	private Object as( Class<?> type ) throws FRETypeMismatchException
	{
		if (!type.isInstance( _value ))
		{
			throw new FRETypeMismatchException( "not a " + type.getSimpleName() + ": " + this );
		}
		return _value;
	}

	/** The value as JSON, for the host to print. */
	@Override
	public String toString()
	{
		return toJson( _value );
	}

	protected static String toJson( Object value )
	{
		if (value instanceof String)
		{
			return "\"" + value + "\"";
		}
		if (value instanceof Map)
		{
			StringBuilder json = new StringBuilder( "{" );
			for (Map.Entry<?, ?> property : ((Map<?, ?>) value).entrySet())
			{
				json.append( json.length() > 1 ? ", " : "" ).append( toJson( property.getKey() ) ).append( ": " ).append( property.getValue() );
			}
			return json.append( "}" ).toString();
		}
		return String.valueOf( value );
	}
}
