/*
 * Converts a comma-separated routing table into a RouterConfig XML document. main takes the input
 * and output paths from the first two program arguments and hands them to processXMLFile, which
 * skips the header row and passes each remaining row to createXMLEntry. createXMLEntry splits the
 * row with parseString, maps fixed columns to action attributes and prompt params, and sends each
 * extra column to createParamEntry, which splits that column again into key, value and scope. The
 * whole document is built in memory between the header and footer strings and is written in one
 * call only after every row has been converted.
 */
package com.dalsatec.sfmainmenu.util;

import com.dalsatec.sfmainmenu.MissingConfigurationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads a routing configuration CSV file and writes its rows out as a RouterConfig XML file,
 * one action element per line after the header line.
 */
public class SFRoutingFileParser
{

	public static final String CSV_FILE_NAME = "C:/kg/workspaceNeon/SFRouter_LOCAL/SFConfigurationGuide.csv";
	/**
	 * Line separator for the generated XML; it is a fixed LF, not the platform separator.
	 */
	public static final String NEW_LINE = "\n";
	public static final String TAB = "\t";

	/**
	 * Expects args[0] as the CSV path and args[1] as the XML output path. With fewer than two
	 * arguments the array access throws ArrayIndexOutOfBoundsException, which is caught below and
	 * printed, so the run ends with a message instead of a stack trace.
	 */
	public static void main(String[] args)
	{
	System.out.println("SFRoutingFileParser.main: Entering method.");

	try{
		SFRoutingFileParser routingFileParser = new SFRoutingFileParser();
		
		String csvFileLocation = args[0];
		System.out.println("SFRoutingFileParser.main: CSV file location: [" + csvFileLocation + "].");
		
		String outputFileLocation = args[1];
		System.out.println("SFRoutingFileParser.main: Output file location: [" + outputFileLocation + "].");
		
		// Both paths are checked before processXMLFile runs, so an empty argument never creates or
		// truncates an output file.
		if (csvFileLocation == null || "".equals(csvFileLocation))
		{
			throw new MissingConfigurationException("SFRoutingFileParser.main: Error: Cannot continue processing CSV file because CSV file location is null or empty.");		
		}	
		else if (outputFileLocation == null || "".equals(outputFileLocation))
		{
			throw new MissingConfigurationException("SFRoutingFileParser.main: Error: Cannot continue processing CSV file because output file location is null or empty.");		
		}	
			
		routingFileParser.processXMLFile(csvFileLocation, outputFileLocation);
	}
	catch ( ArrayIndexOutOfBoundsException ibe )
	{
		// Reached both for a missing argument and for a CSV row or param column with fewer fields
		// than the fixed indexes read in createXMLEntry and createParamEntry.
		System.out.println(ibe.toString());		
	}
	catch ( MissingConfigurationException mce )
	{
		System.out.println(mce.toString());		
	}	
	System.out.println("SFRoutingFileParser.main: Exiting method.");		
	
	} 
	
	/**
	 * Copies the CSV into XML line by line, counting lines so that the first one, the column
	 * header, is skipped and so that an I/O error can report how far reading got. Checked
	 * exceptions are printed, not rethrown; unchecked ones from row conversion propagate to main.
	 */
	private void processXMLFile(String csvFileLocation, String outputFileLocation)
	{
	System.out.println("SFRoutingFileParser.processXMLFile: Entering method.");	
    int lineCounter = 0;
	
	try {	
		
		// Create an input stream.
		BufferedReader bufferedReader = new BufferedReader(new FileReader(csvFileLocation));
		String csvLine = null;

		// Create the output file where the output will be written.
		FileWriter outputXMLFile = new FileWriter(outputFileLocation, StandardCharsets.UTF_8);
		BufferedWriter out = new BufferedWriter(outputXMLFile);
		
		// StringBuilder object to hold the contents where everything will be written
		// to the final output file.
		StringBuilder xmlFile = new StringBuilder();
		
		// Add the XML header.
		xmlFile.append(createXMLHeader());
		

	    if (bufferedReader != null)
	    {
	    	// lineCounter is 1 for the header row; a file with only a header, or an empty file,
	    	// yields just the XML header and footer.
	    	while ((csvLine = bufferedReader.readLine()) != null)
	    	{
	    		lineCounter++;		
	    		System.out.println("SFRoutingFileParser.processXMLFile: The csvLine: [" + csvLine + "].");
	    		
	    		// First line is column names.
	    		if (lineCounter != 1)
	    		{
	    			xmlFile.append(createXMLEntry(csvLine));	
	    		}
	    		else
	    		{
	    			System.out.println("SFRoutingFileParser.processXMLFile: Skipping over the first line.");	    		
	    		}
	    	}
	    
	    	// Add the XML footer.
	    	xmlFile.append(createXMLFooter());

	    	// Write everything to the output file.
	    	out.write(xmlFile.toString());	
	    	out.close();
	    	bufferedReader.close();
	    }
	    else
	    {
	    	throw new FileNotFoundException("BufferedReader is null.");
	    } 	
	}
	catch(FileNotFoundException fnfe)
	{
		// FileNotFoundException is a subclass of IOException, so it has to be caught first or the
		// compiler rejects the second catch.
		System.out.println("SFRoutingFileParser.processXMLFile: FileNotFoundException caught: [" + fnfe.toString() 
		+ "] loading filename: [" + csvFileLocation + "].");		
	}
	catch(IOException ioe)
	{
		System.out.println("SFRoutingFileParser.processXMLFile: IOException caught: [" + ioe.toString() 
		+ "] loading filename: [" + csvFileLocation + "] on lineCounter: [" + lineCounter + "].");		
	}
	System.out.println("SFRoutingFileParser.processXMLFile: Exiting method.");	    
	}

	/**
	 * Returns the XML declaration and the opening RouterConfig tag with its schema attributes,
	 * followed by a blank line so the first action starts on its own line.
	 */
	private String createXMLHeader()
	{
	System.out.println("SFRoutingFileParser.createXMLHeader: Entering method.");	
	
	StringBuilder xmlHeader = new StringBuilder();
	
	xmlHeader.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	xmlHeader.append(NEW_LINE);
	xmlHeader.append("<RouterConfig");
	xmlHeader.append(NEW_LINE);
	xmlHeader.append(TAB);
	xmlHeader.append("xsi:schemaLocation=\"router.xsd\"");
	xmlHeader.append(NEW_LINE);
	xmlHeader.append(TAB);
	xmlHeader.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
	xmlHeader.append(NEW_LINE);
	xmlHeader.append(NEW_LINE);

	System.out.println("SFRoutingFileParser.createXMLHeader: Exiting method.");	
	return xmlHeader.toString();	
	}
	
	/**
	 * Returns only the closing RouterConfig tag, with no trailing newline; each entry already ends
	 * with a blank line.
	 */
	private String createXMLFooter()
	{
	System.out.println("SFRoutingFileParser.createXMLFooter: Entering method.");	
	
	StringBuilder xmlFooter = new StringBuilder();
	
	xmlFooter.append("</RouterConfig>");

	System.out.println("SFRoutingFileParser.createXMLFooter: Exiting method.");	
	return xmlFooter.toString();		
	}
	
	/**
	 * Turns one data row into an action element. Column 0 is never read; columns 1 to 6 become
	 * attributes (caller intent trimmed, the three flags lowercased), columns 7 to 10 become named
	 * prompt params only when non-empty, and every column from 11 on goes through
	 * createParamEntry. The row must have at least 11 fields, or Vector.get throws
	 * ArrayIndexOutOfBoundsException. Each result ends with two newlines.
	 */
	private String createXMLEntry(String csvLine)
	{		
	System.out.println("SFRoutingFileParser.createXMLEntry: Entering method.");	
	
	StringBuilder xmlEntry = new StringBuilder();
	String routingParam = null;
	Vector<String> stringVector = parseString(csvLine, ",");
	int vectorSize = 0;
	int numParams = 0;
	int paramCounter = 0;
	
	if (stringVector != null)
	{
	vectorSize = stringVector.size();
	System.out.println("SFRoutingFileParser.processXMLFile: The vectorSize: [" + vectorSize + "].");

	// Action
	routingParam = stringVector.get(1); 
	System.out.println("SFRoutingFileParser.processXMLFile: The action: [" + routingParam + "].");
	xmlEntry.append(TAB);
	xmlEntry.append("<action value=\"");
	xmlEntry.append(routingParam);
	xmlEntry.append("\" ");

	// Caller Intent
	routingParam = stringVector.get(2); 
	System.out.println("SFRoutingFileParser.processXMLFile: The caller intent: [" + routingParam + "].");
	xmlEntry.append("caller_intent=\"");
	xmlEntry.append(routingParam.trim());
	xmlEntry.append("\" ");

	// Auth
	routingParam = stringVector.get(3); 
	System.out.println("SFRoutingFileParser.processXMLFile: The auth: [" + routingParam + "].");
	xmlEntry.append("auth=\"");
	xmlEntry.append(routingParam.toLowerCase());
	xmlEntry.append("\" ");

	// Disambiguate
	routingParam = stringVector.get(4); 
	System.out.println("SFRoutingFileParser.processXMLFile: The disambiguate: [" + routingParam + "].");
	xmlEntry.append("disambiguate=\"");
	xmlEntry.append(routingParam.toLowerCase());
	xmlEntry.append("\" ");

	// Destination
	routingParam = stringVector.get(5); 
	System.out.println("SFRoutingFileParser.processXMLFile: The destination: [" + routingParam + "].");
	xmlEntry.append("destination=\"");
	xmlEntry.append(routingParam);
	xmlEntry.append("\" ");
	
	// Confirm
	routingParam = stringVector.get(6); 
	System.out.println("SFRoutingFileParser.processXMLFile: The confirm: [" + routingParam + "].");
	xmlEntry.append("confirm=\"");
	xmlEntry.append(routingParam.toLowerCase());
	// The opening tag is closed with '>' here; the self-closing step below depends on this being
	// the last character when no child has been appended.
	xmlEntry.append("\">");

	// Confirm TTS prompt
	routingParam = stringVector.get(7); 
	System.out.println("SFRoutingFileParser.processXMLFile: The confirmation prompt: [" + routingParam + "].");

	// An empty column comes back from parseString as "", so the prompt is left out; a row with
	// columns 7 to 10 all empty adds nothing and leaves paramCounter at 0.
	if (routingParam != null && !"".equals(routingParam) )
	{	
		paramCounter++;
		xmlEntry.append(NEW_LINE);
		xmlEntry.append(TAB);
		xmlEntry.append(TAB);
		xmlEntry.append("<param key=\"confirm-prompt\" value=\"");
		xmlEntry.append(routingParam);
		xmlEntry.append("\" scope=\"request\"/>");
	}

	// Confirm Error prompt
	routingParam = stringVector.get(8); 
	System.out.println("SFRoutingFileParser.processXMLFile: The confirmation error prompt: [" + routingParam + "].");

	if (routingParam != null && !"".equals(routingParam) )
	{	
		paramCounter++;
		xmlEntry.append(NEW_LINE);
		xmlEntry.append(TAB);
		xmlEntry.append(TAB);
		xmlEntry.append("<param key=\"confirm-error-prompt\" value=\"");
		xmlEntry.append(routingParam);
		xmlEntry.append("\" scope=\"request\"/>");
	}	

	// Landmark prompt
	routingParam = stringVector.get(9); 
	System.out.println("SFRoutingFileParser.processXMLFile: The landmark prompt: [" + routingParam + "].");

	if (routingParam != null && !"".equals(routingParam) )
	{	
		paramCounter++;
		xmlEntry.append(NEW_LINE);
		xmlEntry.append(TAB);
		xmlEntry.append(TAB);
		xmlEntry.append("<param key=\"landmark-prompt\" value=\"");
		xmlEntry.append(routingParam);
		xmlEntry.append("\" scope=\"request\"/>");
	}	

	// Transition prompt
	routingParam = stringVector.get(10); 
	System.out.println("SFRoutingFileParser.processXMLFile: The transition prompt: [" + routingParam + "].");

	if (routingParam != null && !"".equals(routingParam) )
	{	
		paramCounter++;
		xmlEntry.append(NEW_LINE);
		xmlEntry.append(TAB);
		xmlEntry.append(TAB);
		xmlEntry.append("<param key=\"transition-prompt\" value=\"");
		xmlEntry.append(routingParam);
		xmlEntry.append("\" scope=\"request\"/>");
	}	

	// Number of Parameters
	numParams = vectorSize - 11;
	System.out.println("SFRoutingFileParser.processXMLFile: The numParams: [" + numParams + "].");

	boolean hasParams = false;
	// The first filled param column sets hasParams and counts once in paramCounter.
	for (int i = 11 ; i < vectorSize ; i++)
	{
		// Only the first non-empty column is counted, since paramCounter is only compared with
		// zero after the loop; empty columns still call createParamEntry, which returns an empty
		// string for them.
		if (!hasParams)
		{
		routingParam = stringVector.get(i); 
		System.out.println("SFRoutingFileParser.processXMLFile: The param0: [" + routingParam + "].");	
		if (routingParam != null && !"".equals(routingParam) )
		{
			hasParams = true;
			paramCounter++;	
		}
		}
		
		routingParam = stringVector.get(i); 
		System.out.println("SFRoutingFileParser.processXMLFile: The param: [" + routingParam + "].");

		xmlEntry.append(createParamEntry(routingParam));
	}
	
	// Without params the action is self-closing: replace the trailing '>' with "/>".
	if (paramCounter == 0)
	{	
		// Worked case: an entry ending in confirm="yes"> loses its last character and becomes
		// confirm="yes"/>. This works because every child that appends text also raised
		// paramCounter, and an empty generic column appends nothing.
		String actionEntryString = xmlEntry.substring(0, xmlEntry.length() - 1);	
		xmlEntry.delete(0, xmlEntry.length());
		xmlEntry.append(actionEntryString);
		xmlEntry.append("/>");
	}
	else
	{
		// With children, each param sits on its own line, so the closing tag goes on a new line at
		// one tab.
		xmlEntry.append(NEW_LINE);
		xmlEntry.append(TAB);
		xmlEntry.append("</action>");
	}
	
	// Blank line between entries.
	xmlEntry.append(NEW_LINE);	
	xmlEntry.append(NEW_LINE);
	
	}

	System.out.println("SFRoutingFileParser.createXMLEntry: Exiting method.");	
	return xmlEntry.toString();	
	}

	/**
	 * Builds one param element from a column shaped key,value,scope, which arrives intact only if
	 * it was quoted in the CSV, since the row split would otherwise cut it at each comma. Because
	 * the column is split on commas again, a value that needs commas stores them as '|', restored
	 * below: timeout,5|10,request gives key timeout, value 5,10, scope request. Fewer than three
	 * parts makes Vector.get throw ArrayIndexOutOfBoundsException.
	 */
	private String createParamEntry(String routingParam)
	{
	System.out.println("SFRoutingFileParser.createParamEntry: Entering method.");	
	
	StringBuilder xmlEntry = new StringBuilder();
	Vector<String> paramVector = null;

	// Make sure the parameter is a valid one.
	if (routingParam != null && !"".equals(routingParam) )
	{
		paramVector = parseString(routingParam, ",");

		if (paramVector != null && paramVector.size() > 0)
		{
		xmlEntry.append(NEW_LINE);
		xmlEntry.append(TAB);
		xmlEntry.append(TAB);
		
		// Key
		routingParam = paramVector.get(0); 
		System.out.println("SFRoutingFileParser.processXMLFile: The key: [" + routingParam + "].");
		xmlEntry.append("<param key=\"");
		xmlEntry.append(routingParam);
		xmlEntry.append("\" ");

		// Value
		routingParam = paramVector.get(1); 
		
		if (routingParam != null)
		{
		routingParam = routingParam.replace('|', ',');
		}
		System.out.println("SFRoutingFileParser.processXMLFile: The value: [" + routingParam + "].");
		
		xmlEntry.append("value=\"");
		xmlEntry.append(routingParam);
		xmlEntry.append("\" ");

		// scope
		routingParam = paramVector.get(2); 
		System.out.println("SFRoutingFileParser.processXMLFile: The scope: [" + routingParam + "].");
		xmlEntry.append("scope=\"");
		xmlEntry.append(routingParam);
		xmlEntry.append("\"/>");	
		}
	}		
	
	System.out.println("SFRoutingFileParser.createParamEntry: Exiting method.");			
	return xmlEntry.toString();	
	}
	
    /**
     * Splits str at each delimiter from left to right, cutting the consumed part off str on each
     * pass. A field that starts with a double quote runs to the next double quote, so delimiters
     * inside it are kept and the quotes dropped; a quote inside such a field has no escape.
     * Adjacent delimiters give an empty string, not null: a,,b yields a, "", b. Fields are not
     * trimmed.
     */
    private Vector<String> parseString (String str, String delimiter)
    {
    int pos = 0;
    int len = 0;
    String field = null;
    String origStr = str; 
    Vector<String> fields = new Vector<String>();

        do
        {
            len = str.length();
            if(len == 0)
            {
                fields.add("");
                break;
            }

            pos = str.indexOf(delimiter);

            if (pos >= 0) 
            {
                if (str.startsWith("\""))
                {
                    // The content between the opening quote and the next quote is the field. The
                    // next start skips the closing quote and, unless that quote ends the string,
                    // the delimiter after it: for "x,y",z endQuote is 4, pos becomes 6 and the
                    // remainder is z.
                    int endQuote = str.indexOf("\"", 1); 
                    field = str.substring(1, endQuote);
                    if (endQuote+1 == len)
                    {
                        pos = endQuote + 1;
                    }
                    else
                    {
                        pos = endQuote + 2;
                    }
                }
                else
                {
                    field = str.substring(0, pos);
                    // Both branches step one character past the delimiter, so the delimiter must
                    // be a single character; every caller here passes ",".
                    pos = pos + 1;
                }
                str = str.substring(pos);
            } 
            else 
            {
                // No delimiter remains, so the rest is the last field and pos stays -1, which ends
                // the loop.
                field = str;
            }

            fields.add(field);

        } while (pos != -1);
        
        if (origStr.endsWith(delimiter))
        {
            fields.add("");
        }

    return fields;
   }
}
