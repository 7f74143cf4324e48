package com.dalsatec.sfmainmenu;

/**
 * Thrown when a location the program needs, such as the CSV or output file, is null or empty.
 */
public class MissingConfigurationException extends Exception
{

	/**
	 * The message is passed unchanged to Exception, so getMessage and toString report it.
	 */
	public MissingConfigurationException(String message)
	{
	super(message);
	}
}
