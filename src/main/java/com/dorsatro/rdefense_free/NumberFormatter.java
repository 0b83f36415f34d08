/*
 * Formats longs as locale-grouped decimal text with one shared DecimalFormat, writing into a
 * caller's buffer or a reused static one.
 */
package com.dorsatro.rdefense_free;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public final class NumberFormatter {
	private static final DecimalFormat decimal_format = new
	DecimalFormat();
	private static final FieldPosition field_position = new FieldPosition(0);

	private static StringBuffer static_buffer = new StringBuffer(64);

	public static String format(long number) {
		// Clears leftovers from the previous call; toString copies the text out before the buffer
		// is reused.
		static_buffer.delete(0, static_buffer.length());
		format(number,static_buffer);
		return static_buffer.toString();
	}

	public static void format(long number, StringBuffer buffer) {
		decimal_format.format(number, buffer, field_position);
	}

	public static char getGroupingSeparator() {
		return decimal_format.getDecimalFormatSymbols().getGroupingSeparator();
	}
}
