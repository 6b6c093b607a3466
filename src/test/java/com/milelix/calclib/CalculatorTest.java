/*
 * Runs the calculator screen, drawer item 1, inside OneToolBoxActivity. It taps key views and
 * reads the CalcDisplay text. It covers evaluating an expression, a digit that replaces the
 * result, a display kept across pause and resume, and history entries. Tapping a history entry
 * opens a dialog that either appends the entry or replaces the expression with it.
 */
package com.milelix.calclib;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.milelix.calclib.view.CalcDisplay;
import com.milelix.onetoolbox.LaunchTest;
import com.milelix.onetoolbox.OneToolBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * The main looper is idled once, after all the keys, so one call can end with equals.
	 */
	private static void tap(View root, int... keys) {
		for (int key : keys) {
			root.findViewById(key).performClick();
		}
		// equals evaluates at the end of the display's slide
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private static String shown(View root) {
		return ((CalcDisplay) root.findViewById(R.id.calculation)).getText();
	}

	private static CalculatorFragment open() {
		return (CalculatorFragment) LaunchTest.openFromDrawer(LaunchTest.launch(), 1);
	}

	@Test
	public void keysEvaluateAnExpressionAndTheDisplaySurvivesPauseAndResume() {
		// The controller is kept so the test can pause and resume the activity.
		ActivityController<OneToolBoxActivity> controller = Robolectric.buildActivity(OneToolBoxActivity.class).setup();
		View root = LaunchTest.openFromDrawer(controller.get(), 1).getView();

		tap(root, R.id.key_parens, R.id.key_two, R.id.key_plus, R.id.key_three, R.id.key_parens,
				R.id.key_multiply, R.id.key_toggle_sign, R.id.key_one, R.id.key_decimal, R.id.key_five);
		// The unclosed paren is accepted: (2 + 3) × (-1.5) = -7.5.
		assertEquals("(2+3)\u00D7(-1.5", shown(root));
		tap(root, R.id.key_equals);
		assertEquals("-7.5", shown(root));
		tap(root, R.id.key_four);
		// A digit typed right after a result starts a new expression instead of extending -7.5.
		assertEquals("4", shown(root));

		tap(root, R.id.key_plus, R.id.key_one, R.id.key_two, R.id.key_delete);
		controller.pause().resume();
		View resumed = controller.get().getFragmentManager().findFragmentById(com.milelix.onetoolbox.R.id.content_frame).getView();
		// Typing "+12" and deleting leaves "4+1". The view is looked up again from the fragment
		// now in content_frame.
		assertEquals("4+1", shown(resumed));
	}

	@Test
	public void historyStoresEachEqualsAndAsksToReplaceOrAppend() {
		CalculatorFragment fragment = open();
		View root = fragment.getView();
		tap(root, R.id.key_two, R.id.key_plus, R.id.key_three, R.id.key_equals);
		// Each equals stores "expression=result" in CalcHistory, so the newest entry is read at
		// index 0.
		assertEquals("2+3=5", new CalcHistory().get(0));

		tap(root, R.id.key_clear, R.id.key_seven, R.id.key_plus);
		View handle = root.findViewById(R.id.resize_handle);
		// A touch-down on the resize handle is what the test uses to bring up the history text.
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TextView text = (TextView) root.findViewById(R.id.edittext);
		Spanned history = (Spanned) text.getText();
		ClickableSpan[] spans = history.getSpans(0, history.length(), ClickableSpan.class);
		// The expression "2+3" and its result "5"
		assertEquals(2, spans.length);

		// spans[1] is the result "5". The dialog fragment is read at index 1 of the fragment list,
		// and its right button appends, so "7+" becomes "7+5".
		spans[1].onClick(text);
		ShadowLooper.idleMainLooper();
		Fragment dialog = fragment.getFragmentManager().getFragments().get(1);
		dialog.getView().findViewById(R.id.right_button).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("7+5", shown(root));

		spans[0].onClick(text);
		ShadowLooper.idleMainLooper();
		// The left button replaces the expression with spans[0], the expression "2+3".
		fragment.getFragmentManager().getFragments().get(1).getView().findViewById(R.id.left_button).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("2+3", shown(root));
	}
}
