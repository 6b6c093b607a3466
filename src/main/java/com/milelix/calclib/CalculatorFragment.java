/*
 * Connects a keypad and a CalcDisplay to one CalcEngine and one CalcHistory, turning each key
 * click into one engine call and then showing the engine's user-facing expression. Equals is
 * animated, and the evaluation runs once the display has slid up, with the internal expression and
 * its result stored in history as "expr=result". The afterEquals flag links one click to the next,
 * so a digit after a result starts a new number while other keys continue from it. The shown text
 * is saved on pause and replayed into the engine on resume.
 */
package com.milelix.calclib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.milelix.calclib.view.CalcDisplay;
import com.milelix.calclib.view.UnscrollableScrollView;
import com.milelix.shared.BaseApplication;
import com.milelix.shared.Display;
import com.milelix.shared.Fonts;
import com.milelix.shared.Preferences;
import com.milelix.shared.debug.Logr;

public class CalculatorFragment extends Fragment
        implements View.OnClickListener, CalcDisplay.HistoryClickListener {

    private static final String TAG = "CalculatorFragment";

    /**
     * Preference key for the display text, written in onPause and read back in onResume.
     */
    private static final String PREF_DISPLAYED_VALUE = "calcDisplayedValue";

    int originalDisplayHeight = 0;

    /** Whether the last key tapped was equals */
    boolean afterEquals = false;

    /**
     * The same history object is passed to the display in onCreateView, so entries added on equals
     * go into the history the display was given.
     */
    CalcEngine engine = new CalcEngine();
    CalcHistory history = new CalcHistory();

    /**
     * Ids are grouped by the typeface they receive, and the loops in onCreateView also make this
     * fragment the click listener of every id listed.
     */
    private static final int[] thinFontKeys = {
        R.id.key_zero,
        R.id.key_one,
        R.id.key_two,
        R.id.key_three,
        R.id.key_four,
        R.id.key_five,
        R.id.key_six,
        R.id.key_seven,
        R.id.key_eight,
        R.id.key_nine
    };

    private static final int[] mediumFontKeys = {
        R.id.key_plus,
        R.id.key_minus,
        R.id.key_multiply,
        R.id.key_divide,
        R.id.key_equals
    };

    private static final int[] blackFontKeys = {
        R.id.key_decimal,
        R.id.key_parens
    };

    /** display for calculator showing current and previous entries */
    CalcDisplay display;

    /** Scroll view holding the keypad buttons */
    UnscrollableScrollView buttonScroller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.calculator_fragment, null);

        // Keys that are in none of the font arrays get their listener here; key_plus is set again
        // in the medium-font loop, which replaces the listener with the same one.
        view.findViewById(R.id.key_clear).setOnClickListener(this);
        view.findViewById(R.id.key_delete).setOnClickListener(this);
        view.findViewById(R.id.key_toggle_sign).setOnClickListener(this);
        view.findViewById(R.id.key_parens).setOnClickListener(this);
        view.findViewById(R.id.key_plus).setOnClickListener(this);

        for(int i=0; i<blackFontKeys.length; ++i) {
            // Each listed id must resolve to a TextView in calculator_fragment, or the cast or the
            // setTypeface call fails.
            TextView text = (TextView) view.findViewById(blackFontKeys[i]);
            text.setTypeface(Fonts.getRobotoBlackFont());
            text.setOnClickListener(this);
        }
        for(int i=0; i<mediumFontKeys.length; ++i) {
            TextView text = (TextView) view.findViewById(mediumFontKeys[i]);
            text.setTypeface(Fonts.getRobotoMediumFont());
            text.setOnClickListener(this);
        }
        for(int i=0; i<thinFontKeys.length; ++i) {
            TextView text = (TextView)view.findViewById(thinFontKeys[i]);
            text.setTypeface(Fonts.getRobotoThinFont());
            text.setOnClickListener(this);
        }


        display = (CalcDisplay) view.findViewById(R.id.calculation);
        display.setHistory(history);
        display.setHistoryClickListener(this);

        buttonScroller = (UnscrollableScrollView) view.findViewById(R.id.button_scroller);
        display.setOnResizeView(view.findViewById(R.id.resize_handle), buttonScroller);

        // The fragment's height is only known after layout, so this listener removes itself on its
        // first callback and gives the display an open height of that height minus
        // Display.getDp(60.0).
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    display.setOpenHeight(view.getHeight() - Display.getDp(60.0));
                }
            });
        }

        // Half a second after creation the soft keyboard is hidden from the display's window; the
        // activity check skips this if the fragment has been detached by then.
        BaseApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                if(act != null) {
                    InputMethodManager imm = (InputMethodManager)act.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(display.getWindowToken(), 0);
                }
            }
        }, 500);

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Whatever the display shows, an expression or the last result, is what onResume later
        // replays.
        Preferences.setSimplePref(PREF_DISPLAYED_VALUE, display.getText());
    }

    @Override
    public void onResume() {
        super.onResume();


        // Replaying through onSetExpression rebuilds the engine's paren count and current number,
        // which setting display text alone would not; an empty saved value returns early and
        // leaves the engine as it was.
        String last = Preferences.getSimplePref(PREF_DISPLAYED_VALUE, "");
        engine.onSetExpression(last);
        display.setText(engine.toString());
    }

    @Override
    public void onClick(View view) {

        Activity act = getActivity();
        // Clicks that arrive while the activity is gone or finishing are dropped, so no engine
        // state changes and no animation starts.
        if(act == null || act.isFinishing() || view == null) { return; }

        int id = view.getId();

        if(R.id.key_equals == id) {
            // afterEquals is set at once, before the 200 ms slide-up ends; a digit tapped in that
            // time clears the engine, so the later onEquals gets an empty expression and returns
            // an empty string.
            afterEquals = true;

            float currY = display.getY();

            // The display slides from its current y up to -50dp over 200 ms, and the calculation
            // runs in this animator's end callback.
            final ObjectAnimator slideUpAnim = ObjectAnimator.ofFloat(
                    display, "y", currY, Display.getDp(-50.0));
            slideUpAnim.setDuration(200);
            slideUpAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}
                @Override
                public void onAnimationRepeat(Animator animator) {}
                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {

                        // Evaluate while the display is moved out of view
                        try {
                            // The internal expression must be read before onEquals, which resets
                            // the engine and refills it with the result; the history entry
                            // therefore uses * and / and lacks any parens onEquals closes, e.g.
                            // "(2+3" is stored as "(2+3=5".
                            final String expr = engine.intern();

                            final String res = engine.onEquals();
                            // On an error onEquals returns "∞", "NaN" or the error string and
                            // leaves the engine empty, yet that text is still shown here and
                            // recorded in history.
                            display.setText(res);

                            history.add(expr + "=" + res);
                        }
                        catch(Exception e) {
                            Logr.e(TAG, e);
                        }
                    }
                }
            );

            // The second half starts 50dp below the original place rather than where the first
            // half ended, so the display jumps from above to below and slides back up to currY.
            ObjectAnimator slideBackAnim = ObjectAnimator.ofFloat(
                    display, "y", Display.getDp(50.0), currY);
            slideBackAnim.setDuration(200);


            AnimatorSet set = new AnimatorSet();
            // Run one after the other, the two halves take 400 ms, and the result text is set at
            // the midpoint while the display is away from its usual place.
            set.playSequentially(slideUpAnim, slideBackAnim);

            set.start();
        }
        else {

            // These keys act on whatever the engine holds, so after equals they continue from the
            // result; "2+3=" then "+" shows "5+".
            if(R.id.key_decimal == id) {
                engine.onDecimal();
            }
            else if(R.id.key_delete == id) {
                engine.onDelete();
            }
            else if(R.id.key_clear == id) {
                engine.onClear();
            }

            else if(R.id.key_plus == id) {
                engine.onOperationTapped(CalcEngine.OPER_PLUS);
            }
            else if(R.id.key_minus == id) {
                engine.onOperationTapped(CalcEngine.OPER_MINUS);
            }
            else if(R.id.key_multiply == id) {
                engine.onOperationTapped(CalcEngine.OPER_MULT);
            }
            else if(R.id.key_divide == id) {
                engine.onOperationTapped(CalcEngine.OPER_DIV);
            }

            else if(R.id.key_parens == id) {
                engine.onParens();
            }
            else if(R.id.key_toggle_sign == id) {
                engine.onToggleSign();
            }

            else {
                // Only digits start over after equals: "2+3=" then "4" shows "4", because without
                // the clear the digit would join the result's current number and show "54".
                if(afterEquals) {
                    engine.onClear();
                }

                if(R.id.key_zero == id) {
                    engine.onNumberTapped(0);
                }
                else if(R.id.key_one == id) {
                    engine.onNumberTapped(1);
                }
                else if(R.id.key_two == id) {
                    engine.onNumberTapped(2);
                }
                else if(R.id.key_three == id) {
                    engine.onNumberTapped(3);
                }
                else if(R.id.key_four == id) {
                    engine.onNumberTapped(4);
                }
                else if(R.id.key_five == id) {
                    engine.onNumberTapped(5);
                }
                else if(R.id.key_six == id) {
                    engine.onNumberTapped(6);
                }
                else if(R.id.key_seven == id) {
                    engine.onNumberTapped(7);
                }
                else if(R.id.key_eight == id) {
                    engine.onNumberTapped(8);
                }
                else if(R.id.key_nine == id) {
                    engine.onNumberTapped(9);
                }
            }
            // Any key other than equals ends the after-equals state, so "5=" then "+" then "1"
            // gives "5+1" rather than a cleared "1".
            afterEquals = false;

            // After every key except equals the display shows the engine's external expression,
            // with × and ÷ in place of * and /.
            display.setText(engine.toString());
        }

    }

    @Override
    public void onResultSelected(String result) {
        Logr.v(TAG, "onResultSelected '" + result + "'");
        // Both display callbacks take the same path; only their log text differs.
        onHistoryItemSelected(result);
    }

    @Override
    public void onExpressionSelected(String expr) {
        Logr.v(TAG, "onExpressionSelected '" + expr + "'");
        onHistoryItemSelected(expr);
    }

    private void onHistoryItemSelected(String item) {

        String currentExpr = engine.toString();
        // With something already entered, the dialog decides and reports back through
        // onSelectAppend or onSelectReplace on this fragment as its target; with nothing entered
        // the item is loaded directly.
        if(currentExpr != null && currentExpr.length() > 0) {
            DialogFragment dialog = new HistorySelectedDialog();
            dialog.setTargetFragment(this, 0);
            Bundle args = new Bundle();
            args.putString(HistorySelectedDialog.SELECTED_STRING, item);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), null);
        }
        else {
            engine.onSetExpression(item);
            display.setText(engine.toString());
            display.finishHistorySelection();
        }
    }

    public void onSelectReplace(String selected) {
        // onSetExpression resets the engine and replays the text key by key, so both the ×, ÷
        // symbols and * and / are accepted.
        engine.onSetExpression(selected);
        display.setText(engine.toString());
        display.finishHistorySelection();
    }

    public void onSelectAppend(String selected) {
        // Append joins the shown expression and the selection as text before replaying, so "3×"
        // plus "12" loads as "3×12", while "7" plus "12" becomes the single number "712".
        engine.onSetExpression(engine.toString() + selected);
        display.setText(engine.toString());
        display.finishHistorySelection();
    }

}
