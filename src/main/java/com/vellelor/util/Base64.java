/*
 * Converts between bytes and the standard Base64 alphabet of A–Z, a–z, 0–9, '+' and '/', with '='
 * padding. Static initialisers build a 64-entry encode table and a reverse table indexed by ASCII
 * code, in which -1 marks characters outside the alphabet. decode checks the input's length and
 * characters and throws IllegalArgumentException on bad input. encode always pads its output to a
 * multiple of four characters.
 */
package com.vellelor.util;

/**
 * Provides encoding of raw bytes to Base64-encoded characters, and
 * decoding of Base64 characters to raw bytes.
 */
public final class Base64 {
	
	/**
	 * The line separator string of the operating system. 
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Encode table.
	 */
	private static char[] ENCODE_TABLE = new char[64];

	static {
	    // The table's order sets each character's six-bit value: 'A' is 0, 'a' is 26, '0' is 52,
	    // '+' is 62 and '/' is 63.
	    int j = 0;   
	    for(int i = 'A'; i <= 'Z'; ENCODE_TABLE[j++] = (char)i++);  
	    for(int i = 'a'; i <= 'z'; ENCODE_TABLE[j++] = (char)i++);  
	    for(int i = '0'; i <= '9'; ENCODE_TABLE[j++] = (char)i++);  
	    ENCODE_TABLE[j++] = '+'; 
	    ENCODE_TABLE[j++] = '/'; 
	}
	
	/**
	 * Decode table.
	 */
	private static byte[] DECODE_TABLE = new byte[128];

	static {
	    // Every ASCII code starts at -1 so that decode can reject it. The second loop then writes
	    // each alphabet character's index.
	    for (int i = 0; i < DECODE_TABLE.length; i++)
	        DECODE_TABLE[i] = -1;
	    for (int i = 0; i < 64; i++)
	    	DECODE_TABLE[ENCODE_TABLE[i]] = (byte)i;
	}
	
	/**
	 * Decodes a Base64 character string into bytes.
	 * @throws IllegalArgumentException if the input is not valid Base64 data
	 */
	public static byte[] decode(String inputString) {
	    // A null string fails in toCharArray with a NullPointerException. An empty string gives an
	    // empty array.
	    return decode(inputString.toCharArray(), 0);
	}

	private static byte[] decode(char[] in, int iOff) {
	    final int iLen= in.length;
	
	    // Padding counts toward this check, so unpadded input such as "QQ" (2 chars) is rejected.
	    if (iLen % 4 != 0) throw new IllegalArgumentException( "Length of Base64 encoded input string is not a multiple of 4.");
	
	    int len = iLen;
	    // Trailing '=' characters are dropped before the output size is worked out. For example,
	    // "QQ==" leaves len 2, so oLen is 2*3/4 = 1 byte.
	    while (len > 0 && in[iOff + len - 1] == '=') {len--;}
	
	    final int oLen= len * 3 / 4;
	    final byte[] out= new byte[oLen];
	
	    int ip = iOff;
	    final int iEnd = iOff + len;
	    int op = 0;
	    while (ip < iEnd) {
	        char i0 = in[ip++];
	        char i1 = in[ip++];
	        // A short last group is filled with 'A' (value 0) so the same bit math applies. The
	        // extra bytes this makes are cut off by the oLen checks below.
	        char i2 = ip < iEnd ? in[ip++] : 'A';
	        char i3 = ip < iEnd ? in[ip++] : 'A';
	
	        // This check comes before the table lookup because DECODE_TABLE covers only codes
	        // 0–127.
	        if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
	            throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
	
	        byte b0 = DECODE_TABLE[i0];
	        byte b1 = DECODE_TABLE[i1];
	        byte b2 = DECODE_TABLE[i2];
	        byte b3 = DECODE_TABLE[i3];
	        // A '=' that is not trailing maps to -1, so it is rejected here as well.
	        if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
	            throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

	        // Four six-bit values pack into three bytes. For example, "TWFu" gives 19, 22, 5, 46,
	        // which become 77, 97, 110.
	        byte o0 = (byte)(b0 << 2 | b1 >>> 4);
	        byte o1 = (byte)((b1 & 0xf) << 4 | b2 >>> 2);
	        byte o2 = (byte)((b2 & 3) << 6 | b3);
	                
	        out[op++] = o0;
	        // No more than oLen bytes are ever written, so filler from a short last group never
	        // reaches out.
	        if (op<oLen)
	            out[op++] = o1;
	        if (op<oLen)
	            out[op++] = o2;                
	    }
	    return out;                
	}
	
	/**
	 * Encodes an array of bytes to Base64-formatted characters.
	 */
	public static char[] encode(byte[] inputBytes) {
    	
		// For len 4: dataLen = 18/3 = 6 data characters and cLen = 2*4 = 8, so the last two
		// characters become '='. An empty input gives an empty array.
		int len = inputBytes.length;
		
		// number of encoded chars without the trailing '='s
		int dataLen = (len * 4 + 2) / 3;
		// encoded length including the trailing '='s
		int cLen = ((len + 2) / 3) * 4;
	    char[] outputChars = new char[cLen];

	    int index = 0;
	    int op = 0;
	    while (index < len) {
	    
	    	// split each group of 3 bytes into 4 six-bit values
			int c0 = inputBytes[index++] & 0xff;
			// Bytes missing from the last group read as 0. Their output slots are then turned into
			// '=' by the dataLen test.
			int c1 = index < len ? inputBytes[index++] & 0xff : 0;
			int c2 = index < len ? inputBytes[index++] & 0xff : 0;
	    	int d0 = c0 >>> 2;
	    	int d1 = ((c0 & 3) << 4) | (c1 >>> 4);
	    	int d2 = ((c1 & 0xf) << 2) | (c2 >>> 6);
	    	int d3 = c2 & 0x3f;

	    	outputChars[op++] = ENCODE_TABLE[d0];
	    	outputChars[op++] = ENCODE_TABLE[d1]; 
	    	// op is compared only after the first two writes, so only a group's third and fourth
	    	// slots can become padding.
	    	outputChars[op] = op < dataLen ? ENCODE_TABLE[d2] : '=';
	    	op++;
	    	outputChars[op] = op < dataLen ? ENCODE_TABLE[d3] : '=';
	    	op++;
	    }

	    return outputChars;
	}
	
}
