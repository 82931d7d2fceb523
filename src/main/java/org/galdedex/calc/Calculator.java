package org.galdedex.calc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/*
 * 计算表达式：CalcActivity 拼出的算式，＋ － × ÷ 和括号，\ufe63 为负号，操作数按当前进制 sys 书写。
 * Evaluates the line that CalcActivity builds: ＋ － × ÷ with the usual precedence, parentheses,
 * \ufe63 as the sign of an operand, operands in radix sys. Decimal division keeps 20 significant
 * digits (half up); the other radices work on whole numbers.
 */
public class Calculator {

	private static final MathContext MC = new MathContext(20, RoundingMode.HALF_UP);

	private String expression = "";
	private int pos;
	private int sys;

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * The value of the expression as far as it is typed: a trailing operator or an unclosed
	 * parenthesis is left out. A line that is no expression gives "0"; division by zero throws
	 * ArithmeticException.
	 */
	public String getResult(int sys) {
		this.sys = sys;
		pos = 0;
		BigDecimal value = sum();
		if (value == null || pos < expression.length()) {
			return "0";
		}
		return BigDecimalToString(value, sys);
	}

	private BigDecimal sum() {
		BigDecimal value = product();
		while (value != null && pos < expression.length() && "＋－".indexOf(expression.charAt(pos)) != -1) {
			char op = expression.charAt(pos++);
			BigDecimal right = product();
			if (right == null) {
				break;
			}
			value = op == '＋' ? value.add(right) : value.subtract(right);
		}
		return value;
	}

	private BigDecimal product() {
		BigDecimal value = operand();
		while (value != null && pos < expression.length() && "×÷".indexOf(expression.charAt(pos)) != -1) {
			char op = expression.charAt(pos++);
			BigDecimal right = operand();
			if (right == null) {
				break;
			}
			if (op == '×') {
				value = value.multiply(right);
			} else if (sys == 10) {
				value = value.divide(right, MC);
			} else {
				value = value.divideToIntegralValue(right);
			}
		}
		return value;
	}

	private BigDecimal operand() {
		if (pos >= expression.length()) {
			return null;
		}
		char c = expression.charAt(pos);
		if (c == '(') {
			pos++;
			BigDecimal value = sum();
			if (pos < expression.length() && expression.charAt(pos) == ')') {
				pos++;
			}
			return value;
		}
		if (c == '\ufe63') {
			pos++;
			BigDecimal value = operand();
			return value == null ? null : value.negate();
		}
		int start = pos;
		while (pos < expression.length() && (Character.digit(expression.charAt(pos), sys) != -1
				|| (sys == 10 && expression.charAt(pos) == '.'))) {
			pos++;
		}
		return pos == start ? null : StringToBigDecimal(expression.substring(start, pos), sys);
	}

	public static BigDecimal StringToBigDecimal(String str, int sys) {
		str = str.replace('\ufe63', '-');
		if (sys == 10) {
			return new BigDecimal(str);
		}
		return new BigDecimal(new BigInteger(str, sys));
	}

	public static String BigDecimalToString(BigDecimal value, int sys) {
		String str;
		if (sys == 10) {
			str = value.stripTrailingZeros().toPlainString();
		} else {
			str = value.toBigInteger().toString(sys).toUpperCase();
		}
		return str.replace('-', '\ufe63');
	}
}
