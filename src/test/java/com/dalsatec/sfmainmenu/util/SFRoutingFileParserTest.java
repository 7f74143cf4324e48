/*
 * Runs SFRoutingFileParser.main end to end on files in a temporary folder and captures what it
 * prints to System.out. One test converts a small routing CSV and compares the whole XML output;
 * the other checks the messages printed for an empty path, a missing argument and a nonexistent
 * input file.
 */
package com.dalsatec.sfmainmenu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SFRoutingFileParserTest
{

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Replaces System.out with an in-memory stream so that errors main prints can be asserted on;
	 * the finally block restores the real stream even if main throws.
	 */
	private String runMain(String... args)
	{
	PrintStream original = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setOut(new PrintStream(printed, true));
	try
	{
		SFRoutingFileParser.main(args);
	}
	finally
	{
		System.setOut(original);
	}
	return printed.toString();
	}

	@Test
	public void convertsRoutingCsvToRouterConfigXml() throws Exception
	{
	File csv = folder.newFile("routing.csv");
	File xml = new File(folder.getRoot(), "router.xml");
	// Row 2 is the worked case: " billing " is trimmed, Y and n become lowercase, c1 and c2 become
	// the confirm-prompt params, and the quoted "timeout,5|10,session" becomes key timeout, value
	// "5,10", scope session. The header line produces no action.
	Files.writeString(csv.toPath(), "id,action,caller_intent,auth,disambiguate,destination,confirm,c1,c2,c3,c4,params\n"
		+ "1,Main,main,N,N,MAIN,N,,,,\n"
		+ "2,Billing, billing ,Y,n,BILLING,Y,confirm.wav,error.wav,,,\"timeout,5|10,session\"\n"
		+ "3,Agent,agent,N,N,AGENT,N,,,,,,\"k,v,s\"\n");

	runMain(csv.getPath(), xml.getPath());

	assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RouterConfig\n\txsi:schemaLocation=\"router.xsd\"\n"
		+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n\n"
		+ "\t<action value=\"Main\" caller_intent=\"main\" auth=\"n\" disambiguate=\"n\" destination=\"MAIN\" confirm=\"n\"/>\n\n"
		+ "\t<action value=\"Billing\" caller_intent=\"billing\" auth=\"y\" disambiguate=\"n\" destination=\"BILLING\" confirm=\"y\">\n"
		+ "\t\t<param key=\"confirm-prompt\" value=\"confirm.wav\" scope=\"request\"/>\n"
		+ "\t\t<param key=\"confirm-error-prompt\" value=\"error.wav\" scope=\"request\"/>\n"
		+ "\t\t<param key=\"timeout\" value=\"5,10\" scope=\"session\"/>\n"
		+ "\t</action>\n\n"
		+ "\t<action value=\"Agent\" caller_intent=\"agent\" auth=\"n\" disambiguate=\"n\" destination=\"AGENT\" confirm=\"n\">\n"
		+ "\t\t<param key=\"k\" value=\"v\" scope=\"s\"/>\n"
		+ "\t</action>\n\n"
		+ "</RouterConfig>", Files.readString(xml.toPath()));
	}

	@Test
	public void printsErrorsForMissingArgumentsAndInput() throws Exception
	{
	File xml = new File(folder.getRoot(), "router.xml");

	// An empty CSV path is reported as a MissingConfigurationException and no XML file is written.
	String printed = runMain("", xml.getPath());
	assertTrue(printed, printed.contains("MissingConfigurationException: SFRoutingFileParser.main: Error: "
		+ "Cannot continue processing CSV file because CSV file location is null or empty."));
	assertFalse(xml.exists());

	// With only one argument, the ArrayIndexOutOfBoundsException is caught and printed by main
	// rather than thrown, so runMain returns normally.
	printed = runMain("routing.csv");
	assertTrue(printed, printed.contains("java.lang.ArrayIndexOutOfBoundsException"));

	String missing = new File(folder.getRoot(), "missing.csv").getPath();
	printed = runMain(missing, xml.getPath());
	assertTrue(printed, printed.contains("SFRoutingFileParser.processXMLFile: FileNotFoundException caught: "
		+ "[java.io.FileNotFoundException: " + missing));
	// main still prints its exit message after the FileNotFoundException.
	assertTrue(printed, printed.contains("SFRoutingFileParser.main: Exiting method."));
	}
}
