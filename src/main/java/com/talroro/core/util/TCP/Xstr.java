/*
 * Static helpers for separator-delimited parameter strings, lenient leading-number parsing,
 * conversion between bytes and two-character digit text, and null-to-default and HTML-escaped
 * rendering. The option lookup, delete and update methods share findParam, which reports where the
 * matched field starts and where its following separator sits through a two-element array. Each
 * byte converter pairs a core routine that fills a caller array under length limits with a wrapper
 * that sizes the buffer. No fields exist, so calls share no state.
 */
package com.talroro.core.util.TCP;


public class Xstr {

	/**
	 * Only ' ' and '\t' count as blank, so an empty string returns true and a string holding a
	 * newline returns false.
	 */
	public static boolean x_IsSpaceStr(String str) {
		char ch;

		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			if (ch == ' ' || ch == '\t')
				continue;
			return false;
		}
		return true;
	}

	public static String x_StringOf(char ch, int n) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < n; i++) {
			s.append(ch);
		}
		return s.toString();
	}

	public static String x_Space(int n) {
		return x_StringOf(' ', n);
	}

	public static String x_SpaceExt(String str, int n) {
		String fmt;

		// With n = 5 the pattern becomes "%-5.5s", a left-aligned width and precision of 5 in
		// printf convention.
		fmt = "%-" + n + "." + n + "s";
		return Xformat.x_printf(fmt, str);
	}

	public static String x_Trim(String str) {
		int n = str.length();
		int rdlen = 0;

		// Counts trailing characters at or below ' ', which takes in control characters as well as
		// spaces, so "ab \t" becomes "ab".
		for (int i = n; i > 0 && str.charAt(i - 1) <= ' '; i--)
			rdlen++;
		if (rdlen > 0)
			return str.substring(0, n - rdlen);
		return str;
	}

	public static String x_LTrim(String str) {
		int rdlen = 0;

		for (int i = 0; i < str.length() && str.charAt(i) <= ' '; i++)
			rdlen++;
		if (rdlen > 0)
			return str.substring(rdlen);
		return str;
	}

	public static String x_TrimAll(String str) {
		return str.trim();
	}

	public static int x_StrCmp(String s1, String s2) {
		// Only trailing whitespace is ignored, so " a" and "a " still compare unequal.
		s1 = x_Trim(s1);
		s2 = x_Trim(s2);
		return s1.compareTo(s2);
	}

	public static long x_Atol(String str) {
		int i, off;
		int flag = 0;
		// Skips leading spaces only; a leading tab makes the result 0.
		for (off = 0; off < str.length() && str.charAt(off) == ' '; off++);
		for (i = off; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch >= '0' && ch <= '9') {
				flag |= 0x01;
				continue;
			}
			// A minus sign is accepted only before any digit, so "--5" stops after the first '-',
			// leaving "-", which returns 0. For " 12ab" the scan stops at 'a' and yields 12.
			if (ch == '-' && (flag & 0x01) == 0) {
				flag |= 0x01;
				continue;
			}
			break;
		}
		str = str.substring(off, i);
		if (str.length() == 0 || str.equals("-"))
			return 0;
		// Long.parseLong throws NumberFormatException when the digit run is out of long range.
		return Long.parseLong(str);
	}

	public static int x_Atoi(String str) {
		// The cast keeps the low 32 bits, so values outside int range wrap.
		return (int) x_Atol(str);
	}

	public static double x_Atof(String str) {
		int i, off;
		int flag = 0;
		for (off = 0; off < str.length() && str.charAt(off) == ' '; off++);
		for (i = off; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch >= '0' && ch <= '9') {
				flag |= 0x01;
				continue;
			}
			if (ch == '.') {
				if ((flag & 0x02) != 0)
					break;
				// A dot sets both bits, so a minus after it stops the scan and a second dot ends
				// the number: "1.2.3" yields 1.2.
				flag |= 0x03;
				continue;
			}
			if (ch == '-' && (flag & 0x01) == 0) {
				flag |= 0x01;
				continue;
			}
			break;
		}
		str = str.substring(off, i);
		if (str.length() == 0 || str.equals(".") || str.equals("-"))
			return 0;
		return Double.parseDouble(str);
	}

	public static int x_StrParamCount(String str, char spchar) {
		int i, n;
		int len = str.length();
		// Blank input counts as no fields; otherwise the count is separators plus one, so "a,,b"
		// gives 3.
		if (x_IsSpaceStr(str))
			return 0;

		for (n = 1, i = 0; i < len; i++) {
			if (str.charAt(i) == spchar)
				n++;
		}
		return n;
	}

	/**
	 * N is 1-based; an N below 1 or past the last field returns "". With "a, b ,c", ',' and 2, the
	 * result is "b".
	 */
	public static String x_StrNParam(String str, char spchar, int N) {
		String out = "";
		int idx0 = 0, idxN = 1;
		int idx1;
		while (true) {
			idx1 = str.indexOf(spchar, idx0);
			if (idxN == N) {
				out =
					idx1 == -1 ? str.substring(idx0) : str.substring(idx0, idx1);
				break;
			}
			if (idx1 == -1)
				break;
			idx0 = idx1 + 1;
			idxN++;
		}
		return out.trim();
	}

	/**
	 * On a match, f[0] holds the field's start index and f[1] the index of the separator after it,
	 * or -1 for the last field. When isOption is set, only the part before '=' is compared, after
	 * trimming.
	 */
	private static boolean findParam(
		String str,
		char spchar,
		String key,
		boolean isOption,
		int[] f) {
		String out = "";
		int idx0 = 0, idx1, idx;

		if (key.length() == 0)
			return false;
		while (true) {
			idx1 = str.indexOf(spchar, idx0);
			out = idx1 == -1 ? str.substring(idx0) : str.substring(idx0, idx1);
			if (isOption) {
				idx = out.indexOf('=');
				if (idx != -1)
					out = out.substring(0, idx);
			}
			if (key.equals(out.trim())) {
				f[0] = idx0;
				f[1] = idx1;
				return true;
			}
			if (idx1 == -1)
				break;
			idx0 = idx1 + 1;
		}
		return false;
	}

	public static String x_StrGetOption(String str, char spchar, String key) {
		String out;
		int idx;
		int[] f = new int[2];

		if (!findParam(str, spchar, key, true, f))
			return "";
		// The value is taken from the first '=' of the trimmed field, so "a=1; b=2" with key "b"
		// gives "2", and a bare "b" gives "".
		out = (f[1] == -1 ? str.substring(f[0]) : str.substring(f[0], f[1]));
		out = out.trim();
		idx = out.indexOf('=');
		if (idx == -1)
			return "";
		return out.substring(idx + 1);
	}

	public static boolean x_ExistParam(
		String str,
		char spchar,
		String key,
		boolean isOption) {
		int[] f = new int[2];
		return findParam(str, spchar, key, isOption, f);
	}

	public static String x_DeleteParam(
		String str,
		char spchar,
		String key,
		boolean isOption) {
		String out;
		int[] f = new int[2];

		if (!findParam(str, spchar, key, isOption, f))
			return str;

		out = str.substring(0, f[0]);
		// For "a;b;c" deleting "b" gives f = {2, 3}, so "a;" plus "c" yields "a;c". Deleting "c"
		// leaves "a;b;", and the trailing separator is then dropped below.
		if (f[1] > 0)
			out = out.concat(str.substring(f[1] + 1).trim());
		if (out.length() > 0 && out.charAt(out.length() - 1) == spchar)
			out = out.substring(0, out.length() - 1);
		return out.trim();
	}

	public static String x_UpdateParam(
		String str,
		char spchar,
		String adParam,
		boolean isOption) {
		String key, out;
		int idx;
		int[] f = new int[2];

		key = adParam;
		if (isOption) {
			idx = adParam.indexOf('=');
			if (idx != -1)
				key = adParam.substring(0, idx);
		}
		if (findParam(str, spchar, key, isOption, f)) {
			// The text from the old separator onward is kept, so "a=1;b=2" updated with "a=9"
			// gives "a=9;b=2". A miss appends instead, so adding "c=3" gives "a=1;b=2;c=3".
			out = str.substring(0, f[0]) + adParam;
			if ( f[1] > 0 )
				out = out.concat(str.substring(f[1]).trim());
		} else {
			out = str.trim();
			if (out.length() == 0 || out.endsWith(String.valueOf(spchar)))
				out += adParam;
			else
				out = out + spchar + adParam;
		}
		return out;
	}

	public static int x_HexToBCD(
		byte[] sCont,
		int nContLen,
		byte[] sTag,
		int nMaxTagLen) {
		int i, k;
		int ch, n = 0;

		if (nContLen <= -1)
			nContLen = sCont.length;
		if (nMaxTagLen <= -1)
			nMaxTagLen = (1 << 19) - 1;

		// The loop needs two free slots per byte and returns the number of characters written.
		// Byte 0xA5 reads as -91, is corrected to 165, and yields 'A' then '5'.
		for (i = 0; i < nContLen && n < nMaxTagLen - 1; i++, n += 2) {
			ch = sCont[i];
			if (ch < 0)
				ch += 256;

			k = ch >> 4;
			sTag[n] =
				(byte) (k < 10 ? (k | '0') : ('A' + (k - 10)));

			k = ch & 0x0F;
			sTag[n + 1] =
				(byte) (k < 10 ? (k | '0') : ('A' + (k - 10)));
		}
		return n;
	}

	public static String x_HexToBCD(byte[] sCont, int ContLen) {
		if (ContLen <= -1)
			ContLen = sCont.length;
		byte[] out = new byte[ContLen * 2];
		x_HexToBCD(sCont, ContLen, out, -1);
		return new String(out, 0, out.length);
	}

	public static int x_HexToBCD30(
		byte[] sCont,
		int nContLen,
		byte[] sTag,
		int nMaxTagLen) {
		int i, k;
		int ch, n = 0;

		if (nContLen <= -1)
			nContLen = sCont.length;
		if (nMaxTagLen <= -1)
			nMaxTagLen = (1 << 19) - 1;

		for (i = 0; i < nContLen && n < nMaxTagLen - 1; i++, n += 2) {
			ch = sCont[i];
			if (ch < 0)
				ch += 256;

			k = ch >> 4;
			// Every nibble is ORed with '0', so values 10 to 15 become the six ASCII characters
			// after '9' rather than letters.
			sTag[n] = (byte) (k | '0');

			k = ch & 0x0F;
			sTag[n + 1] = (byte) (k | '0');
		}
		return n;
	}

	public static String x_HexToBCD30(byte[] sCont, int ContLen) {
		if (ContLen <= -1)
			ContLen = sCont.length;
		byte[] out = new byte[ContLen * 2];
		x_HexToBCD30(sCont, ContLen, out, -1);
		return new String(out, 0, out.length);
	}

	/**
	 * Letters of either case map to 10 through 35, not just 10 through 15; any other character
	 * gives -1.
	 */
	private static int char2dec(int ch) {
		if (ch >= '0' && ch <= '9')
			ch -= '0';
		else if (ch >= 'A' && ch <= 'Z')
			ch = ch - 'A' + 10;
		else if (ch >= 'a' && ch <= 'z')
			ch = ch - 'a' + 10;
		else
			ch = -1;
		return ch;
	}
	public static int x_BCDToHex(
		byte[] sCont,
		int nContLen,
		byte[] sTag,
		int nMaxTagLen) {
		int i, ch, ch2;
		int k, n = 0;

		if (nContLen <= -1)
			nContLen = sCont.length;
		if (nMaxTagLen <= -1)
			nMaxTagLen = (1 << 19) - 1;

		// Reads character pairs and stops at the first character char2dec rejects; an odd trailing
		// character is dropped. "1F" yields the single byte 31.
		for (i = 0; i < nContLen - 1 && n < nMaxTagLen; i += 2, n++) {
			k = sCont[i];
			if (k < 0)
				k += 256;
			if ((ch = char2dec(k)) == -1)
				break;
			k = sCont[i + 1];
			if (k < 0)
				k += 256;
			if ((ch2 = char2dec(k)) == -1)
				break;
			k = (ch << 4) | ch2;
			if (k >= 128)
				k -= 256;
			sTag[n] = (byte) k;
		}
		return n;
	}

	public static byte[] x_BCDToHex(String sCont) {
		// Pairs left unread when parsing stops early stay zero in the returned array.
		byte[] out = new byte[sCont.length() / 2];
		x_BCDToHex(sCont.getBytes(), -1, out, -1);
		return out;
	}

	public static int x_BCD30ToHex(
		byte[] sCont,
		int nContLen,
		byte[] sTag,
		int nMaxTagLen) {
		int i, ch, ch2;
		int k, n = 0;

		if (nContLen <= -1)
			nContLen = sCont.length;
		if (nMaxTagLen <= -1)
			nMaxTagLen = (1 << 19) - 1;

		for (i = 0; i < nContLen - 1 && n < nMaxTagLen; i += 2, n++) {
			k = sCont[i];
			if (k < 0)
				k += 256;
			// Only the low nibble of each character is used, with no validity check, so "35" packs
			// to 0x35; this reverses x_HexToBCD30.
			ch = (k & 0x0F) << 4;
			k = sCont[i + 1];
			if (k < 0)
				k += 256;
			ch2 = k & 0x0F;
			k = ch | ch2;
			if (k >= 128)
				k -= 256;
			sTag[n] = (byte) k;
		}
		return n;
	}

	public static byte[] x_BCD30ToHex(String sCont) {
		byte[] out = new byte[sCont.length() / 2];
		x_BCD30ToHex(sCont.getBytes(), -1, out, -1);
		return out;
	}

	public static byte[] x_DigToHex(String sCont) {
		int i;

		// Input is cut at the first non-alphanumeric character, then an odd length is padded with
		// 'f', so "123" becomes "123f" and packs to {0x12, 0x3F}.
		for (i = 0; i < sCont.length() && char2dec(sCont.charAt(i)) != -1; i++)
			;
		if (i < sCont.length())
			sCont = sCont.substring(0, i);
		if (sCont.length() % 2 == 1)
			sCont = sCont.concat("f");
		return x_BCDToHex(sCont);
	}

	public static String x_HexToDig(byte[] sCont, int ContLen) {
		String out;
		int i;

		out = x_HexToBCD(sCont, ContLen);
		// Output is cut at the first 'F' anywhere, so {0x12, 0x3F} gives "123", and any F nibble
		// inside the data also ends the result.
		for (i = 0; i < out.length() && out.charAt(i) != 'F'; i++)
			;
		if (i < out.length())
			out = out.substring(0, i);
		return out;
	}

	public static String x_RNull(String value) {
		return value == null ? "" : value.trim();
	}
	/**
	 * Bit 1 trims and bit 2 escapes HTML. Bit 4 turns spaces into &nbsp; but only takes effect
	 * together with bit 2.
	 */
	public static String x_RNull(String value, int mask) {
		// Null returns "" whatever the mask.
		if (value == null)
			return "";
		if ((mask & 1) == 1)
			value = value.trim();
		
		if ((mask & 2) == 2) {
			StringBuilder sb = new StringBuilder();
			char ch;
			for(int i=0; i<value.length(); i++){
				ch = value.charAt(i);
				switch(ch){
					// With mask 7, " a<b c " is trimmed and escaped to "a&lt;b&nbsp;c"; without
					// bit 4 the space is copied unchanged.
					case ' ':if((mask & 4) == 4){
						sb.append("&nbsp;");break;
					}
					sb.append(' ');break;
					case '<':sb.append("&lt;");break;
					case '>':sb.append("&gt;");break;
					case '&':sb.append("&amp;");break;
					case '"':sb.append("&quot;");break;
					default:sb.append(ch);
				}
			}
			value = sb.toString();			
		}
		
		
		return value;
	}
	/**
	 * Null unboxes to zero here and in the two overloads below.
	 */
	public static int x_RNull(Integer value) {
		return value == null ? 0 : value.intValue();
	}
	public static long x_RNull(Long value) {
		return value == null ? 0 : value.longValue();
	}
	public static double x_RNull(Double value) {
		return value == null ? 0 : value.doubleValue();
	}
	
	/**
	 * Bit 8 escapes the text fully, turns "\n" into "<br>" and drops '\r'. Otherwise trailing
	 * fractional zeros are removed unless bit 1 is set. Bit 2 keeps "0", and bit 4 keeps ""
	 * instead of "&nbsp;".
	 */
	public static String x_HtmlStr(Object value,int mask) {
		String s;
		char ch;
		int i,idx; 
		int t_start;
		
		if (value == null)
			s = new String();
		else if((mask&8) != 0){
			s = String.valueOf(value);
		    StringBuffer out = new StringBuffer();
		   	for(i=0; i<s.length(); i++){
		   		ch = s.charAt(i);
				switch(ch){
					case ' ':out.append("&nbsp;");break;
					case '<':out.append("&lt;");break;
					case '>':out.append("&gt;");break;
					case '&':out.append("&amp;");break;
					case '"':out.append("&quot;");break;
					case '\n':out.append("<br>");break;
					case '\r': break;
					default:out.append(ch);
				}
		   	}
			s = out.toString();
		}else{
			// This path trims the text, unlike the bit 8 path, and the zero stripping applies to
			// any text holding a dot, not only to numbers.
			s = String.valueOf(value).trim();
			if((mask&1) == 0){
				if((idx=s.lastIndexOf('.')) != -1){
					t_start = -1;
					// t_start marks the first zero of the current run and resets on any other
					// character, so only the final run counts. For "12.500", dot 2 and run start 4
					// give "12.5". For "3.00" the run starts right after the dot, so the dot is
					// cut too and the result is "3".
					for(i=idx+1; i<s.length(); i++){
						if(s.charAt(i) == '0'){
							if(t_start == -1) t_start = i;
						}else
							t_start = -1;
					}
					if(t_start != -1)
						s = s.substring(0,t_start-idx == 1 ? t_start-1 : t_start);
				}
			}
			// For example, "0.0" reduces to "0", becomes "" here and then "&nbsp;".
			if(((mask&2) == 0) && s.equals("0"))
				s = "";
		}
		if(((mask&4) == 0) && s.equals("")) s = "&nbsp;";
		return s;
	}
	
	/**
	 * Mask 0 trims, strips trailing fractional zeros, blanks "0" and renders empty text or null as
	 * "&nbsp;".
	 */
	public static String x_HtmlStr(Object value) {
		return x_HtmlStr(value,0);
	}
	
}
