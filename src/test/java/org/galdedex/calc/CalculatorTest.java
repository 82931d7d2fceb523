/*
 * Checks Calculator's evaluation through setExpression then getResult(radix), on a fresh instance
 * per case, covering precedence, radices, partial input and division by zero.
 */
package org.galdedex.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

public class CalculatorTest {

	private String eval(String expression, int sys) {
		Calculator cal = new Calculator();
		cal.setExpression(expression);
		return cal.getResult(sys);
	}

	@Test
	public void precedenceParenthesesAndSign() {
		// Operators are full-width signs, and a negative number uses the small minus ﹣ rather than
		// －.
		assertEquals("14", eval("2＋3×4", 10));
		assertEquals("6", eval("8－4÷2", 10));
		assertEquals("20", eval("(2＋3)×4", 10));
		assertEquals("﹣2", eval("(﹣5)＋3", 10));
		assertEquals("10", eval("(﹣5)×(﹣2)", 10));
		// Decimal quotients are rounded to twenty places, with the last digit rounded up.
		assertEquals("0.66666666666666666667", eval("2÷3", 10));
		assertEquals("1.5", eval("0.5×3", 10));
	}

	@Test
	public void otherRadicesWorkOnWholeNumbers() {
		assertEquals("F", eval("A＋5", 16));
		// In octal, division keeps only the whole part, so 7÷2 gives 3.
		assertEquals("3", eval("7÷2", 8));
		assertEquals("﹣1", eval("1－10", 2));
		assertEquals("FF", Calculator.BigDecimalToString(Calculator.StringToBigDecimal("255.9", 10), 16));
		assertEquals(new BigDecimal(-255), Calculator.StringToBigDecimal("﹣FF", 16));
	}

	@Test
	public void aLineStillBeingTypedGivesItsValueSoFar() {
		// A trailing operator is dropped and an open parenthesis is treated as closed, so 2＋3×
		// yields 5.
		assertEquals("12", eval("12＋", 10));
		assertEquals("7", eval("(3＋4", 10));
		assertEquals("5", eval("2＋3×", 10));
		assertEquals("0", eval("ERROR", 10));
		assertEquals("0", eval("ERROR", 16));
		assertEquals("0", eval("", 10));
	}

	@Test(expected = ArithmeticException.class)
	public void divisionByZeroThrows() {
		eval("5÷(2－2)", 10);
	}

	@Test(expected = ArithmeticException.class)
	public void wholeNumberDivisionByZeroThrows() {
		eval("5÷0", 16);
	}
}
