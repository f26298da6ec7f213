/*
 * The calls a display mode controller answers: layout mode, display mode, bar styles given as
 * ints, and the current interface style.
 */
package com.elsarix.extension.display.controller.modes;

public interface DisplayModeController
{
	boolean setLayoutMode( String mode );

	boolean setDisplayMode( String mode, String defaultLayoutMode );

	boolean setStatusBarStyle( int style );

	boolean setNavigationBarStyle( int style );

	String userInterfaceStyle();
}
