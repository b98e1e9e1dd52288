package com.ats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathEvaluationTest {

	/**
	 * decimal is the number of places to round to; -1 leaves the result unrounded.
	 */
	private static String eval(boolean comma, int decimal, String data) {
		return new MathEvaluation(comma, decimal).eval(data);
	}

	@Test
	void arithmeticWithFunctionsAndConstants() {
		// ' ' and '@' are dropped
		assertEquals("10.28", eval(false, 2, "sqrt(16) + 2 * pi @"));
		assertEquals("2.72", eval(false, 2, "e"));
	}

	@Test
	void allowedCharacters() {
		// 'X' is kept like every other letter, so it is an unknown name
		assertEquals("NaN", eval(false, -1, "2X+1"));
		// without comma mode ',' is a thousands separator
		assertEquals("1001", eval(false, -1, "1,000+1"));
	}

	@Test
	void comparisons() {
		// "<=" and ">=" are not taken for "<" and ">"
		assertEquals("1", eval(false, -1, "2<=2"));
		assertEquals("0", eval(false, -1, "3>=4"));
		// both sides are computed before comparing
		assertEquals("1", eval(false, -1, "1+2<2+2"));
		assertEquals("0", eval(false, -1, "1>2"));
	}

	@Test
	void conditional() {
		assertEquals("6.28", eval(false, 2, "if(pi>3;2*pi;0)"));
		// zero and negative conditions pick the else part
		assertEquals("2", eval(false, -1, "if(0;1;2)"));
		assertEquals("2", eval(false, -1, "if(1-2;1;2)"));
	}

	@Test
	void commaMode() {
		// In comma mode ',' is the decimal point in both input and output: 1.5 + 1 gives "2,5".
		assertEquals("2,5", eval(true, -1, "1,5+1"));
	}

	@Test
	void rounding() {
		// A trailing 5 rounds up here.
		assertEquals("2.35", eval(false, 2, "2.345"));
		// unrounded "3.0" becomes "3"
		assertEquals("3", eval(false, -1, "1.5+1.5"));
	}

	@Test
	void errorGivesNaNAndNoAllowedCharacterGivesZero() {
		assertEquals("NaN", eval(false, -1, "1+"));
		// a NaN or infinite value is an error too
		assertEquals("NaN", eval(false, 2, "sqrt(0-1)"));
		// log(0) is negative infinity.
		assertEquals("NaN", eval(false, -1, "log(0)"));
		assertEquals("0", eval(false, -1, "@ #"));
	}
}
