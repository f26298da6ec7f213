/*
 * Keeps the latest context it created so that dispose can release it; dispose clears the field, so
 * a second dispose does nothing.
 */
package com.elsarix.extension.display;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class AIR loads for this extension. It creates the one context the ActionScript side uses.
 */
public class DisplayExtension implements FREExtension
{
	private DisplayContext _context;

	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext( String contextType )
	{
		// contextType is not read; each call builds a new context and replaces the one held.
		_context = new DisplayContext();
		return _context;
	}

	@Override
	public void dispose()
	{
		if (_context != null)
		{
			_context.dispose();
			_context = null;
		}
	}
}
