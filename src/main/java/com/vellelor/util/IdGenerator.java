/*
 * Builds a 25-character uppercase hex ID from the GMT date and time, the low digits of the
 * millisecond clock and a random number. The other helpers pad, trim and fill values.
 */
package com.vellelor.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * IdGenerator builds an ID from a GMT timestamp, the current time in millis and random data.
 */
public final class IdGenerator {

	/**
	 * Generates an id.
	 */
	public static String generateId() {
		
		// first get a GMT timestamp String of the form yyyymmdd.hhmmss
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd.HHmmss");
		TimeZone timezone = TimeZone.getTimeZone("gmt");
		formatter.setTimeZone(timezone);
	    String timestampString = formatter.format(new Date());
	
	    // append the last 7 digits of the current time in millis
 	    timestampString += lastChars(String.valueOf(System.currentTimeMillis()),7);
 	    
 	    // convert the timestamp string to hex string
 	    String idString = timestampString;
 	    // Splits at the single dot: tokens[0] holds the eight date digits, tokens[1] the six time
 	    // digits followed by seven millisecond digits.
 	    String[] tokens = idString.split("[.]");
 	    // An eight-digit decimal stays below 0x5F5E100, so seven hex digits hold it and shorter
 	    // values are zero-padded.
 	    tokens[0] = lastChars(padLeftZeros(Long.toHexString(Long.parseLong(tokens[0])).toUpperCase(),7),7);
 	    // Thirteen decimal digits stay below 10^13 = 0x9184E72A000, so eleven hex digits keep the
 	    // whole value; the random part adds seven more, giving 7+11+7 = 25.
 	    tokens[1] = lastChars(padLeftZeros(Long.toHexString(Long.parseLong(tokens[1])).toUpperCase(),11),11)+
 	    			lastChars(padLeftZeros(Long.toHexString((long) (Math.random()*99999999)).toUpperCase(),7),7);
 	    idString = tokens[0] + tokens[1];
 	    
        return idString;

	}

	/**
	 * Returns the input padded with spaces on the right to 5 chars.
	 */
	public static String padRight(String input) {
		return pad(input,5,' ',false);
	}

	/**
	 * Returns the last numChars chars of input.
	 */
	public static String lastChars(String input, int numChars) {
		String output = "";
		// A negative count gives "", and a count longer than the input returns the input whole;
		// lastChars("1234567890",7) gives "4567890".
		if (numChars >= 0) {
			if (numChars > input.length()) {
				output = input;
			} else {
				int start = input.length() - numChars;
				int end = input.length();
				output = input.substring(start,end);
			}
		}
		return output;
	}

	/**
	 * Pads with the specified character.
	 */
	private static String pad(String s, int length, char ch, boolean padLeft) {
		// i is the shortfall, so a string already at or over length comes back unchanged and never
		// truncated.
		int i = length-s.length();
		if (i > 0) {
			StringBuffer sb = new StringBuffer(s);
			char[] padChars = new char[i];
			Arrays.fill(padChars,ch);
			if (padLeft) {
				sb.insert(0,padChars);
			} else {
				sb.append(padChars);
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Initializes a true boolean array. This is used creating a boolean array where the 
	 * default is true.
	 */
	public static boolean[] createTrueArray(Object[] objects) {
		boolean[] trueArray = null;
		// An empty input gives null, not an empty array.
		if (objects.length > 0) {
			trueArray = new boolean[objects.length];
			for (int i = 0; i<objects.length;i++) {
				trueArray[i] = true;
			}
		} 
		return trueArray;
	}
	
	private static String padLeftZeros(String inputString, int length) {
	    return pad(inputString, length, '0', true);
	}
	
}
