/*
 * Plays a script of calls against one Host, line by line. A line whose first word is "host" drives
 * the activity or screen. Any other line is a function name, and its other words become typed
 * arguments. After every line the status events the context queued since the previous line are
 * drained and printed, so each event appears under the line that caused it. Blank lines and lines
 * starting with "#" are skipped.
 */
package com.elsarix.extension.display.example;

import android.graphics.Rect;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Runs the calls file named by -Dcalls=FILE: one call a line, the function name then its
 * arguments. Lines that begin with "host" do what the OS and AIR do. Prints each result and
 * every status event the context dispatched.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		Host host = new Host();
		for (String line : Files.readAllLines( Paths.get( System.getProperty( "calls" ) ) ))
		{
			// Trimming first means a blank line splits to a single empty word, which the next
			// check then skips.
			String[] words = line.trim().split( "\\s+" );
			if (words[0].isEmpty() || words[0].startsWith( "#" ))
			{
				continue;
			}
			if (words[0].equals( "host" ))
			{
				host( host, words );
				System.out.println( line );
			}
			else
			{
				FREObject[] args = new FREObject[words.length - 1];
				for (int i = 1; i < words.length; i++)
				{
					args[i - 1] = argument( words[i] );
				}
				System.out.println( line + "  ->  " + host.call( words[0], args ) );
			}
			// takeStatusEvents hands back the events queued so far, so the next line starts with
			// none; each entry holds the code, then the message.
			for (String[] event : host.context.takeStatusEvents())
			{
				System.out.println( "  status event: " + event[0] + " " + event[1] );
			}
		}
	}

	/** An argument typed as AIR passes it: Boolean, int, Number, null or String. */
	private static FREObject argument( String word )
	{
		if (word.equals( "true" ) || word.equals( "false" )) return FREObject.newObject( Boolean.parseBoolean( word ) );
		if (word.equals( "null" )) return null;
		// "-7" matches here; a run of digits too large for an int makes parseInt throw.
		if (word.matches( "-?\\d+" )) return FREObject.newObject( Integer.parseInt( word ) );
		// "0.5" and ".5" match, but "1." and "1e3" match neither pattern and are passed on as
		// Strings.
		if (word.matches( "-?\\d*\\.\\d+" )) return FREObject.newObject( Double.parseDouble( word ) );
		return FREObject.newObject( word );
	}

	private static void host( Host host, String[] words )
	{
		// Every word after the verb is parsed as an int, so "host bars 0 24 0 48" gives n = {0,
		// 24, 0, 48}. The cutout verb needs eight: the four safe insets, then the rect's left,
		// top, right and bottom.
		int[] n = Arrays.stream( words ).skip( 2 ).mapToInt( Integer::parseInt ).toArray();
		switch (words[1])
		{
			case "pause":	host.activity.pause(); break;
			case "resume":	host.activity.resume(); break;
			case "dark":	host.night( true ); break;
			case "light":	host.night( false ); break;
			case "bars":	host.systemBars( n[0], n[1], n[2], n[3] ); break;
			case "cutout":	host.cutout( n[0], n[1], n[2], n[3], new Rect( n[4], n[5], n[6], n[7] ) ); break;
			case "dispose":	host.extension.dispose(); break;
			default:		throw new IllegalArgumentException( "unknown host line: " + String.join( " ", words ) );
		}
		// Lets posted work run, so the host change has taken effect before the next line is read.
		host.idle();
	}
}
