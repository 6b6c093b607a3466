/*
 * Runs the tip calculator, drawer item 2. It types into the bill, tip and people fields and checks
 * the tip and total for each person. It also checks how fields are corrected when they lose focus
 * and what is stored in preferences.
 */
package com.milelix.calclib;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milelix.onetoolbox.LaunchTest;
import com.milelix.shared.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TipCalculatorTest {

	@Test
	public void billTipAndPeopleGiveEachPersonsShareAndFieldsAreCorrected() {
		View root = LaunchTest.openFromDrawer(LaunchTest.launch(), 2).getView();
		EditText bill = (EditText) root.findViewById(R.id.bill_amount);
		EditText tip = (EditText) root.findViewById(R.id.tip_percent);
		EditText people = (EditText) root.findViewById(R.id.people_count);
		assertEquals("15%", tip.getText().toString());

		bill.setText("100");
		people.setText("2");
		// A bill of 100 with a 15% tip and 2 people gives a tip of 15 / 2 = 7.50 and a total of
		// 115 / 2 = 57.50 each.
		assertEquals("7.50", ((TextView) root.findViewById(R.id.tip_amount)).getText().toString());
		assertEquals("57.50", ((TextView) root.findViewById(R.id.total)).getText().toString());
		assertEquals("2", Preferences.getSimplePref("peopleCount", ""));

		bill.setText("12.345");
		// The bill is cut to two decimals as it is typed, so 12.345 becomes 12.34.
		assertEquals("12.34", bill.getText().toString());

		tip.setText("20");
		// The tip field gets its percent sign added back.
		assertEquals("20%", tip.getText().toString());

		people.requestFocus();
		// A people count of 0, or an empty one, is corrected to 1 once focus leaves the field.
		people.setText("0");
		bill.requestFocus();
		assertEquals("1", people.getText().toString());
		people.requestFocus();
		people.setText("");
		bill.requestFocus();
		assertEquals("1", people.getText().toString());
		// For one person, 12.34 × 20% = 2.468, shown as 2.47.
		assertEquals("2.47", ((TextView) root.findViewById(R.id.tip_amount)).getText().toString());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void aFormattedBillKeepsItsAmountInALocaleWithADecimalComma() {
		View root = LaunchTest.openFromDrawer(LaunchTest.launch(), 2).getView();
		EditText bill = (EditText) root.findViewById(R.id.bill_amount);
		bill.setText("2000");
		root.findViewById(R.id.people_count).requestFocus();
		// Under de-DE, the bill is grouped with a comma and a decimal point once focus leaves, and
		// 2000 × 1.15 gives 2,300.00. The stored value has no grouping, so it reads back as 2000.
		assertEquals("2,000.00", bill.getText().toString());
		assertEquals("2,300.00", ((TextView) root.findViewById(R.id.total)).getText().toString());
		assertEquals("2000.00", Preferences.getSimplePref("billAmount", ""));
	}
}
