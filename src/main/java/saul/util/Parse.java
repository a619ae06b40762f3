package saul.util;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Basic parsing.
 *
 */
public class Parse {
	/**
	 * Checks if a String has standard values of true, false, yes, no, on, off,
	 * y, n, 1, 0. Comparisons are case-insensitive and ignore surrounding whitespace.
	 *
	 *@param  s            The string to check for true/false;
	 *@param  defaultValue The default value if string is null or is not true/false
	 *@return              Returns a true/false result
	 */
	static public boolean booleanValue(String s, boolean defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		// intern() makes the == comparisons below valid, because string literals are interned.
		s = s.trim().toLowerCase().intern();
		if (s == "true" || s == "yes" || s == "on" || s == "y" || s == "1") {
			return (true);
		} else if (
					s == "false" || s == "no" || s == "off" || s == "n" || s == "0") {
			return (false);
		} else {
			return (defaultValue);
		}
	}

	/**
	 *  Collapses each run of whitespace into a single space.
	 *
	 * @param  str  String to compress
	 * @return      Squished whitespace
	 */
	static public String squishString(String str) {
		StringBuffer buf = new StringBuffer(str);
		boolean inWhiteSpace = false;
		int j = 0;
		// j never passes i, so writes only land on characters already read; leading and trailing
		// runs stay as one space, "  a \t b " becoming " a b ".
		for (int i = 0; i < str.length(); i++) {
			char c = buf.charAt(i);
			if (Character.isWhitespace(c)) {
				if (!inWhiteSpace) {
					buf.setCharAt(j++, ' ');
					inWhiteSpace = true;
				}
			} else {
				buf.setCharAt(j++, c);
				inWhiteSpace = false;
			}
		}
		buf.setLength(j);
		return buf.toString();
	}

	/**
	 *  Parse an ASCII date into a Date object.
	 *
	 * @param  textDate  ASCII date
	 * @return           The parsed date
	 */
	public static Date parseDate(String textDate) {
		// Only the exact lowercase "now" means the current time.
		if (textDate.equals("now")) {
			return new Date();
		}
		Date date;
		int[] styles = new int[] { DateFormat.FULL, DateFormat.LONG,
								   DateFormat.MEDIUM, DateFormat.SHORT };
		// Try all the combinations:
		for (int i = 0; i < styles.length; i++) {
			// Time styles start at LONG; the FULL time style is never tried.
			for (int j = 1; j < styles.length; j++) {
				try {
					DateFormat df = DateFormat.getDateTimeInstance(styles[i],
						styles[j]);
					date = df.parse(textDate);
					return date;
				} catch (Exception e) {
				}
			}
		}
		// Try the various date styles individually:
		for (int i = 0; i < styles.length; i++) {
			try {
				DateFormat df = DateFormat.getDateInstance(styles[i]);
				date = df.parse(textDate);
				return date;
			} catch (Exception e) {
			}
		}
		for (int j = 1; j < styles.length; j++) {
			try {
				DateFormat df = DateFormat.getTimeInstance(styles[j]);
				date = df.parse(textDate);
				return date;
			} catch (Exception e) {
			}
		}
		// Give up:
		return null;
	}

	/**
	 * Zero-pad an integer.
	 *
	 * @param n      The integer
	 * @param length The desired length of the buffer
	 * @return       The zero padded string
	 */
	public static String zeroPadInteger(int n, int length) {
		char[] v = Integer.toString(n).toCharArray();
		if (v.length >= length) {
			return new String(v);
		}
		char[] a = new char[length];
		Arrays.fill(a, '0');
		// Right-aligns the digits: 42 with length 5 gives "00042"; longer numbers come back
		// unchanged.
		System.arraycopy(v, 0, a, a.length - v.length, v.length);
		return new String(a);
	}

	/**
	 * Convert a string IP address to a 32 bit integer.
	 *
	 * @param address The string IP address
	 * @return            The IP as a 32 bit integer, or -1 if invalid
	 */
	public static long ipAddressToLong(String address) {
		long val = 0;
		int pos = 0;
		int dotCount = 0;
		// <= lets the loop parse the segment after the last dot; it then ends with pos = length +
		// 1.
		while (pos <= address.length()) {
			val = val << 8;
			int dot = address.indexOf('.', pos);
			if (dot < 0) {
				dot = address.length();
			} else {
				dotCount++;
			}
			try {
				// look for a value between 0 and 255
				int v = Integer.parseInt(address.substring(pos, dot));
				// Rejects anything outside 0 to 255, including negatives.
				if ((v & 0xFF) != v)
					return -1;
				val |= v;
				pos = dot + 1;
			} catch (NumberFormatException nfe) {
				// An empty segment, as in "1..2.3" or after a trailing dot, fails parseInt and
				// gives -1.
				return -1;
			}
		}
		if (dotCount != 3)
			return -1;
		else
			return val;
	}

	/**
	 * Convert a 32 bit integer to a string IP address.
	 *
	 * @param val The 32 bit integer.
	 *
	 * @return The string IP address.
	 */
	public static String longToIpAddress(long val) {
		return (val >>> 24 & 0xFF) + "." + (val >>> 16 & 0xFF) + "."
			+ (val >>> 8 & 0xFF) + "." + (val & 0xFF);
	}

	/**
	 * Escape a string using slash-escaped values.
	 *
	 * @param string The string to escape.
	 * @return       The escaped string.
	 */
	public static String escape(String string) {
		StringBuffer buf = new StringBuffer(string.length() + 100);
		for (int i = 0; i < string.length(); i++) {
			int c = string.charAt(i);
			// These three become XML entities rather than slash escapes; unescape does not turn
			// them back.
			if (c == '&') {
				buf.append("&amp;");
			} else if (c == '<') {
				buf.append("&lt;");
			} else if (c == '>') {
				buf.append("&gt;");
			} else if ((c < ' ') || (c > '~') || (c == '\\') || (c == '\"')) {
				switch (c) {
					case '\b':
						buf.append("\\b");
						break;
					case '\f':
						buf.append("\\f");
						break;
					case '\n':
						buf.append("\\n");
						break;
					case '\r':
						buf.append("\\r");
						break;
					case '\t':
						buf.append("\\t");
						break;
					case '\\':
						buf.append("\\\\");
						break;
					case '\"':
						buf.append("\\\"");
						break;
					default:
						// Pads to at least four hex digits: 0xE9 gives "000e9", and its last four
						// digits follow the u.
						String hex = "000" + Integer.toHexString(c);
						buf.append("\\u" + hex.substring(hex.length() - 4));
						break;
				}
			} else {
				buf.append((char)c);
			}
		}
		return (buf.toString());
	}

	/**
	 * Unescape a slash-escaped string.
	 *
	 * @param string The string to unescape.
	 * @return The unescaped string.
	 */
	public static String unescape(String string) {
		StringBuffer buf = new StringBuffer(string.length());
		for (int i = 0; i < string.length(); i++) {
			int c = string.charAt(i);
			if (c != '\\') {
				buf.append((char)c);
			} else {
				// Shift to the next char:
				i++;
				// A backslash at the very end is kept as is.
				if (i == string.length()) {
					buf.append((char)c);
					break;
				}
				c = string.charAt(i);
				switch (c) {
					case 'b':
						buf.append('\b');
						break;
					case 'f':
						buf.append('\f');
						break;
					case 'n':
						buf.append('\n');
						break;
					case 'r':
						buf.append('\r');
						break;
					case 't':
						buf.append('\t');
						break;
					case '\\':
						buf.append('\\');
						break;
					case '\"':
						buf.append('\"');
						break;
					case 'u':
						try {
							int unicode =
								Integer.parseInt(string.substring(i + 1,
							i + 5), 16);
							buf.append((char)unicode);
							// Skips the four hex digits; the loop step moves past the last.
							i += 4;
						} catch (Exception e) {
							buf.append('u');
						}
						break;
					default:
						// An unknown escape drops both the backslash and its character.
						break;
				}
			}
		}
		return (buf.substring(0));
	}

}
