/*
 * Checks the TCP helpers by worked examples: printf-style formatting, delimited parameter strings,
 * number parsing, hex and BCD conversion, fixed-width records and the byte cipher.
 */
package com.talroro.core.util.TCP;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TcpUtilTest {

	@Test
	void xformatPadsAndCuts() {
		// A width pads with spaces on the left, 0 pads with zeros and - pads on the right; x and X
		// pick the case of the hex letters.
		assertEquals("   42", Xformat.x_printf("%5d", 42));
		assertEquals("n=00042!", Xformat.x_printf("n=%05d!", 42));
		assertEquals("42   |", Xformat.x_printf("%-5d|", 42));
		assertEquals("ff FF", Xformat.x_printf("%x ", 255) + Xformat.x_printf("%X", 255));
		assertEquals("    ab|ab  |abc", Xformat.x_printf("%6s|", "ab") + Xformat.x_printf("%-4s|", "ab") + Xformat.x_printf("%.3s", "abcdef"));
		assertEquals("3.14", Xformat.x_printf("%.2f", 3.14159));
		assertEquals("    3.14", Xformat.x_printf("%8.2f", 3.14159));
		// 123.3456 rounds to 123.35 and is zero-filled to ten characters.
		assertEquals("0000123.35", Xformat.x_printf("%010.2f", 123.3456));
		assertEquals("-1.24|1234.50", Xformat.x_printf("%.2f|", -1.236) + Xformat.x_printf("%5.2f", 1234.5));
		// A %d given a string is left as literal text.
		assertEquals("%d", Xformat.x_printf("%d", "text"));
	}

	@Test
	void xstrReadsParametersAndNumbers() {
		// Empty fields count, so "a,,b" has three; x_StrNParam counts from 1, trims spaces and
		// answers "" past the end.
		assertEquals(3, Xstr.x_StrParamCount("a,,b", ','));
		assertEquals("b", Xstr.x_StrNParam("a, b ,c", ',', 2));
		assertEquals("", Xstr.x_StrNParam("a,b", ',', 3));
		assertEquals("2", Xstr.x_StrGetOption("a=1;b=2", ';', "b"));
		assertEquals("a=1;c", Xstr.x_DeleteParam("a=1;b=2;c", ';', "b", true));
		assertEquals("a=1;b=3", Xstr.x_UpdateParam("a=1;b=2", ';', "b=3", true));
		assertEquals("a=1;c=4", Xstr.x_UpdateParam("a=1", ';', "c=4", true));
		// Parsing skips leading spaces and stops where the number cannot go on, so "-12ab" gives
		// -12, a lone "-" gives 0 and "-1.5.2" gives -1.5.
		assertEquals(-12, Xstr.x_Atol("  -12ab"));
		assertEquals(0, Xstr.x_Atol("-"));
		assertEquals(-1.5, Xstr.x_Atof("-1.5.2"));
	}

	@Test
	void xstrConvertsHexAndBcdBothWays() {
		assertEquals("3AF0", Xstr.x_HexToBCD(new byte[] { 0x3A, (byte) 0xF0 }, 2));
		assertArrayEquals(new byte[] { 0x3A, (byte) 0xF0 }, Xstr.x_BCDToHex("3af0"));
		assertArrayEquals(new byte[] { 0x00, 0x12 }, Xstr.x_BCDToHex("0012"));
		// An odd digit count is filled out with an F nibble, so 123 becomes 12 3F, and x_HexToDig
		// drops the F again.
		assertArrayEquals(new byte[] { 0x12, 0x3F }, Xstr.x_DigToHex("123"));
		assertEquals("123", Xstr.x_HexToDig(new byte[] { 0x12, 0x3F }, 2));
		// In the tested case each nibble becomes '0' plus its value, so 1 gives '1' and C gives
		// '<'.
		assertEquals("1<", Xstr.x_HexToBCD30(new byte[] { 0x1C }, 1));
		assertArrayEquals(new byte[] { 0x1C }, Xstr.x_BCD30ToHex("1<"));
	}

	@Test
	void xfixStructBuildsARecordAndReadsItBack() {
		XfixStruct out = new XfixStruct();
		out.start(20, ' ');
		out.append("ab", 4);
		out.append(42L, 5, true);
		out.append(3.14159, 6, 2, false);
		out.append("toolong", 3);
		// The fields lie end to end, 4+5+6+3 = 18 bytes, so the last two of the 20 keep the fill.
		// Strings are left-aligned and cut, the long is zero-filled and the double is
		// right-aligned.
		assertEquals("ab  00042  3.14too  ", new String(out.getContent()));

		XfixStruct in = new XfixStruct();
		in.start(out.getContent(), 20);
		assertEquals("ab  ", in.getString(4));
		assertEquals(42, in.getInt(5));
		assertEquals(3.14, in.getDouble(6));
		assertEquals("too", in.getString(3));

		XfixStruct negative = new XfixStruct();
		negative.start(6, ' ');
		negative.append(-1.236, 6, 2, false);
		assertEquals(" -1.24", new String(negative.getContent()));
	}

	@Test
	void xcryptTwiceRestoresTheBytes() {
		byte[] plain = "some frame content".getBytes();
		byte[] buf = plain.clone();
		Xcrypt.x_StrCryptUN(buf, 0, buf.length, "key".getBytes());
		assertFalse(Arrays.equals(plain, buf));
		Xcrypt.x_StrCryptUN(buf, 0, buf.length, "key".getBytes());
		assertArrayEquals(plain, buf);
	}
}
