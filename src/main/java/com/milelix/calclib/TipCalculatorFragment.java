/*
 * Splits a bill into a per-person tip and total, shown in a fragment with bill, tip-percent and
 * people-count fields whose last values are saved in simple preferences and restored in
 * onCreateView. Text watchers reshape the bill and tip text as it is typed, and the people watcher
 * recalculates on every change. The bill and tip feed the totals only when a field loses focus,
 * when Done is pressed, or when the body view is tapped. onCalculateTotals parses all three
 * fields, saves each value back and writes the results. The fields are bound in onCreateView, so
 * every listener relies on it having run first.
 */
package com.milelix.calclib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.milelix.shared.BaseApplication;
import com.milelix.shared.Fonts;
import com.milelix.shared.Preferences;
import com.milelix.shared.debug.Logr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TipCalculatorFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = "TipCalculatorFragment";

    /**
     * Preference keys; the tip is stored without its "%" and the bill without grouping commas.
     */
    private static final String PREF_BILL_AMOUNT = "billAmount";
    private static final String PREF_PEOPLE_COUNT = "peopleCount";
    private static final String PREF_TIP_AMOUNT = "tipAmount";
    /**
     * These views get Roboto Medium after the three edit fields get the condensed face, so the
     * later loop's typeface is the one they keep.
     */
    private static final int[] mediumTypefaceTextViews =
            {
                    R.id.bill_amount,
                    R.id.tip_percent,
                    R.id.people_count,
                    R.id.tip_amount,
                    R.id.total
            };

    // Comma grouping and a '.' point in every locale, as the bill field takes and re-parses them.
    DecimalFormat moneyFormat = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));

    {
        // Fixes output at exactly two decimals despite the pattern's three optional digits, so
        // 1234.5 formats as "1,234.50".
        moneyFormat.setMinimumFractionDigits(2);
        moneyFormat.setMaximumFractionDigits(2);
        moneyFormat.setGroupingSize(3);
        moneyFormat.setGroupingUsed(true);
    }

    EditText billAmount;
    EditText tipPercent;
    EditText peopleCount;
    TextView tipAmount;
    TextView total;
    String tmpBillCorrected;
    String tmpTipCorrected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Typeface tfCondensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        View view = inflater.inflate(R.layout.tip_calculator_fragment, null);

        billAmount = (EditText) view.findViewById(R.id.bill_amount);
        // Text is restored before the watcher is added, so the saved value is not reshaped or
        // recalculated on creation.
        billAmount.setText(Preferences.getSimplePref(PREF_BILL_AMOUNT, ""));
        billAmount.setSelectAllOnFocus(true);
        billAmount.setOnFocusChangeListener(this);
        billAmount.addTextChangedListener(billAmountWatcher);
        billAmount.setOnEditorActionListener(this);
        billAmount.setTypeface(tfCondensed);
        billAmount.requestFocus();

        tipPercent = (EditText) view.findViewById(R.id.tip_percent);
        // The tip is saved without "%", so it is re-added here; the default gives "15%".
        tipPercent.setText(Preferences.getSimplePref(PREF_TIP_AMOUNT, "15") + "%");
        tipPercent.addTextChangedListener(tipAmountWatcher);
        tipPercent.setOnFocusChangeListener(this);
        tipPercent.setSelectAllOnFocus(true);
        tipPercent.setTypeface(tfCondensed);
        tipPercent.setOnEditorActionListener(this);

        peopleCount = (EditText) view.findViewById(R.id.people_count);
        peopleCount.setText(Preferences.getSimplePref(PREF_PEOPLE_COUNT, "1"));
        peopleCount.addTextChangedListener(peopleCountWatcher);
        peopleCount.setOnFocusChangeListener(this);
        peopleCount.setSelectAllOnFocus(true);
        peopleCount.setTypeface(tfCondensed);
        peopleCount.setOnEditorActionListener(this);

        tipAmount = (TextView) view.findViewById(R.id.tip_amount);
        total = (TextView) view.findViewById(R.id.total);

        for (int i = 0; i < mediumTypefaceTextViews.length; i++) {
            TextView tv = (TextView) view.findViewById(mediumTypefaceTextViews[i]);
            tv.setTypeface(Fonts.getRobotoMediumFont());
        }

        view.setOnClickListener(this);

        // Forces the soft keyboard up after 500 ms; the activity check skips this when the
        // fragment has been detached by then.
        BaseApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }, 500);


        return view;
    }

    // Limits the bill to two decimal places while keeping the cursor position.
    TextWatcher billAmountWatcher =
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // setText below fires onTextChanged again with the corrected string; this
                    // equality check ends that second pass instead of looping.
                    if (!s.toString().equals(tmpBillCorrected)) {
                        // Without focus, for example when the text is set in code, the cursor goes
                        // to the end.
                        int cursorAt = s.length();
                        if (billAmount.hasFocus()) {
                            cursorAt = billAmount.getSelectionStart();
                        }
                        int decIdx = s.toString().indexOf('.');
                        // Cuts anything past two decimals: "12.345" has its point at index 2,
                        // length 6, 6-2=4>3, so it becomes "12.34".
                        if ((decIdx != -1) && ((s.length() - decIdx) > 3)) {
                            tmpBillCorrected = s.toString().substring(0, decIdx + 3);
                        } else {
                            tmpBillCorrected = s.toString();
                        }
                        // Truncation can leave the old cursor past the end, e.g. 6 in "12.34",
                        // which is clamped to 5.
                        if (cursorAt > tmpBillCorrected.length()) {
                            cursorAt = tmpBillCorrected.length();
                        }
                        billAmount.setText(tmpBillCorrected);
                        billAmount.setSelection(cursorAt, cursorAt);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
    // Keeps a trailing "%" on the tip field, with the cursor placed before it.
    TextWatcher tipAmountWatcher =
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same re-entry guard as the bill watcher: the corrected text set below is
                    // recognised and left alone.
                    if (!s.toString().equals(tmpTipCorrected)) {
                        String temp = s.toString();
                        // If the "%" was deleted or typed over, it is appended and the cursor
                        // placed just before it, so "2" becomes "2%" with the cursor at 1.
                        if (!temp.endsWith("%")) {
                            tmpTipCorrected = temp + "%";
                            tipPercent.setText(tmpTipCorrected);
                            if (tmpTipCorrected.length() > 0) {
                                tipPercent.setSelection(tmpTipCorrected.length() - 1, tmpTipCorrected.length() - 1);
                            }
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
    /**
     * Unlike the other two fields, the people count recalculates after every edit.
     */
    TextWatcher peopleCountWatcher =
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onCalculateTotals();
                }
            };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On leaving the bill field it is formatted with grouping; on entering, the commas are
        // stripped so the two-decimal watcher and float parsing see a plain number.
        if (billAmount.equals(v)) {
            if (!hasFocus) {
                onBillEntryComplete();
            } else {
                billAmount.setText(billAmount.getText().toString().replaceAll(",", ""));
                billAmount.setSelection(billAmount.length(), billAmount.length());
            }
        } else if (tipPercent.equals(v)) {
            if (!hasFocus) {
                onCalculateTotals();
            }
        } else if (peopleCount.equals(v)) {
            if (!hasFocus) {
                // An empty or zero count is reset to "1", which fires the watcher and
                // recalculates; text that fails to parse is left as it is.
                String cnt = peopleCount.getEditableText().toString();

                if (cnt == null || cnt.length() == 0) {
                    peopleCount.setText("1");
                }

                int count = 1;

                try {
                    count = Integer.parseInt(cnt);
                    if (count == 0) {
                        peopleCount.setText("1");
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Only taps on the body view act: they hide the keyboard, format the bill and clear
            // focus from the other fields, which runs their focus-loss handling.
            if (v != null && v.getId() == R.id.body) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                onBillEntryComplete();
                peopleCount.clearFocus();
                tipPercent.clearFocus();
            }
        }
    }

    /**
     * Leaves an empty bill untouched and skips the recalculation. Otherwise it strips commas,
     * parses and reformats, e.g. "1234.5" to "1,234.50", then recalculates. A parse failure is
     * only logged as a warning.
     */
    private void onBillEntryComplete() {
        try {
            String tmpBill = billAmount.getEditableText().toString();

            if (tmpBill == null || tmpBill.length() == 0) {
                return;
            }

            tmpBill = tmpBill.replaceAll(",", "");

            float value = Float.parseFloat(tmpBill);

            String formattedBillString = moneyFormat.format(value);

            billAmount.setText(formattedBillString);

            onCalculateTotals();
        } catch (Exception e) {
            Logr.w(TAG, e);
        }
    }

    /**
     * Checks the tip, bill and people fields in that order. The first empty one is saved as an
     * empty string and the method returns, leaving the previous results on screen. Each preference
     * is written only after its own parse succeeds, so a later failure can leave earlier values
     * saved. A tip such as "12.5" fails Integer.parseInt and is logged with nothing updated.
     */
    private void onCalculateTotals() {
        try {
            String tmpTip = tipPercent.getEditableText().toString();
            String tmpBill = billAmount.getEditableText().toString().replaceAll(",", "");
            String tmpPeopleCount = peopleCount.getEditableText().toString();

            if (tmpTip != null && tmpTip.endsWith("%")) {
                tmpTip = tmpTip.substring(0, tmpTip.length() - 1);
            }

            if (tmpTip == null || tmpTip.length() == 0) {
                if (tmpTip != null) {
                    Preferences.setSimplePref(PREF_TIP_AMOUNT, tmpTip);
                }
                return;
            }

            if (tmpBill == null || tmpBill.length() == 0) {
                if (tmpBill != null) {
                    Preferences.setSimplePref(PREF_BILL_AMOUNT, tmpBill);
                }
                return;
            }

            if (tmpPeopleCount == null || tmpPeopleCount.length() == 0) {
                if (tmpPeopleCount != null) {
                    Preferences.setSimplePref(PREF_PEOPLE_COUNT, tmpPeopleCount);
                }
                return;
            }

            int tipAmount = Integer.parseInt(tmpTip);
            float tipInDecimal = ((float) tipAmount) / 100;
            Preferences.setSimplePref(PREF_TIP_AMOUNT, tmpTip);

            // Counts below 1 are treated as 1 for the division, but the raw text is what gets
            // saved.
            int peopleCount = Math.max(1, Integer.parseInt(tmpPeopleCount));
            Preferences.setSimplePref(PREF_PEOPLE_COUNT, tmpPeopleCount);

            float billInDecimal = Float.parseFloat(tmpBill);
            Preferences.setSimplePref(PREF_BILL_AMOUNT, tmpBill);

            // Bill 100, tip 15 and 2 people give 100*0.15/2 = 7.5, shown as "7.50"; the total
            // below is 100/2+7.5 = 57.5, shown as "57.50".
            float tipAmountPP = (billInDecimal * tipInDecimal) / peopleCount;

            this.tipAmount.setText(moneyFormat.format(tipAmountPP));

            float totalPP = (billInDecimal / peopleCount) + tipAmountPP;

            total.setText(moneyFormat.format(totalPP));
        } catch (Exception e) {
            Logr.e(TAG, e);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on any of the three fields formats the bill and recalculates. The second call still
        // runs when the bill is empty or fails to parse, cases where onBillEntryComplete returns
        // before recalculating.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onBillEntryComplete();
            onCalculateTotals();
        }
        // Returning false leaves the editor action unconsumed.
        return false;
    }
}
