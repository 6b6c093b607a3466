/*
 * Drives CalcEngine directly, with no screen. Input goes in as a whole key string, followed by
 * single key calls. The checks read the expression through toString and the formatted result
 * through onEquals. The Robolectric runner supplies Android classes and the locale qualifier.
 */
package com.milelix.calclib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CalcEngineTest {

	private static CalcEngine typed(String keys) {
		CalcEngine engine = new CalcEngine();
		engine.onSetExpression(keys);
		return engine;
	}

	@Test
	public void digitsAreLimitedBeforeAndAfterThePoint() {
		// Sixteen digits are typed and fifteen are kept. Eleven digits after the point are typed
		// and ten are kept.
		assertEquals("123456789012345", typed("1234567890123456").toString());
		assertEquals("0.1234567890", typed(".12345678901").toString());
	}

	@Test
	public void aValueBeforeAParenOrPointMultiplies() {
		CalcEngine engine = typed("4");
		engine.onParens();
		assertEquals("4\u00D7(", engine.toString());
		engine = typed("(2+3)");
		engine.onDecimal();
		assertEquals("(2+3)\u00D70.", engine.toString());
	}

	@Test
	public void resultsAreGroupedOrScientific() {
		// The result continues as the next operand: 1234567 + 1 gives 1,234,568, still grouped
		// with commas.
		assertEquals("1,234,567", typed("1234567").onEquals());
		CalcEngine engine = typed("1234567");
		engine.onEquals();
		engine.onOperationTapped(CalcEngine.OPER_PLUS);
		engine.onNumberTapped(1);
		assertEquals("1,234,568", engine.onEquals());
		// 99999999 is shown in scientific form as 9.9999999E7, and 0.000001 as 1E-6.
		assertEquals("9.9999999E7", typed("99999999").onEquals());
		assertEquals("1E-6", typed("0.000001").onEquals());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void aResultCarriesOnInALocaleWithADecimalComma() {
		CalcEngine engine = typed("1234567/2");
		assertEquals("617,283.5", engine.onEquals());
		engine.onOperationTapped(CalcEngine.OPER_PLUS);
		engine.onNumberTapped(1);
		assertEquals("617,284.5", engine.onEquals());
	}

	@Test
	public void divisionByZeroIsInfinityAndABadExpressionAnError() {
		CalcEngine engine = typed("1/0");
		assertEquals("\u221E", engine.onEquals());
		assertEquals("", engine.toString());
		assertEquals("Error", typed("(").onEquals());
	}

	@Test
	public void deleteRebuildsTheCurrentNumber() {
		// Deleting "+" leaves 12 as the current number, so a decimal point is added. With 1.5, the
		// current number already has a point, so the decimal key does nothing.
		CalcEngine engine = typed("12+");
		engine.onDelete();
		engine.onDecimal();
		assertEquals("12.", engine.toString());
		engine = typed("1.5+");
		engine.onDelete();
		engine.onDecimal();
		assertEquals("1.5", engine.toString());
	}

	@Test
	public void toggleSignWrapsAndUnwrapsTheCurrentNumber() {
		// Toggling the sign wraps the current number in "(-", and the next operator closes the
		// paren. Toggling twice restores "3+12", and an unclosed "(-12" still evaluates: 3 + (-12)
		// = -9.
		CalcEngine engine = typed("3+12");
		engine.onToggleSign();
		assertEquals("3+(-12", engine.toString());
		engine.onOperationTapped(CalcEngine.OPER_MULT);
		assertEquals("3+(-12)\u00D7", engine.toString());
		engine = typed("3+12");
		engine.onToggleSign();
		engine.onToggleSign();
		assertEquals("3+12", engine.toString());
		assertEquals("-9", typed("3+(-12").onEquals());
	}
}
