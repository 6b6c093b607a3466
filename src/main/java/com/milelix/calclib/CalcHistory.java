package com.milelix.calclib;

import com.milelix.shared.Preferences;
import com.milelix.shared.debug.Logr;

import java.util.ArrayList;

/**
 * Keeps history newest first and stores it as one preference string with entries separated by char
 * 0.
 */
public class CalcHistory {

    private static final String PREF_KEY = "calcHistoryList";
    private static final char DELIM = 0;
    private static final String TAG = "CalcHistory";

    /**
     * List of all calculation entries.
     * Format for each entry is '$expr=$result'.
     */
    ArrayList<String> historyList = new ArrayList<>();

    public CalcHistory(){
        String list = Preferences.getSimplePref(PREF_KEY, "");
        if(list != null && list.length() > 0) {
            // String.split drops the trailing empty item left by the final delimiter.
            String[] items = list.split(String.valueOf(DELIM));
            for(int i=0; i<items.length; ++i) {
                historyList.add(items[i]);
            }
        }

        Logr.v(TAG, "History reloaded " + historyList.size());
    }

    public int size() {
        return historyList.size();
    }

    public void add(String calc) {
        if(calc == null || calc.length() == 0) { return; }

        // "=" alone is what an empty expression with an empty result produces.
        if(calc.equals("=")) { return; }

        // An existing duplicate moves to the front, so each entry appears at most once.
        int index = historyList.indexOf(calc);
        if(index != -1) {
            historyList.remove(index);
        }
        if(historyList.size() > 0) {
            historyList.add(0, calc);
        }
        else {
            historyList.add(calc);
        }

        // The whole list is rewritten on every add.
        StringBuilder pref = new StringBuilder();
        for(int i=0; i<historyList.size(); ++i) {
            pref.append(historyList.get(i)).append(DELIM);
        }

        // Only persist the calcs as they happen
        Preferences.setSimplePref(PREF_KEY, pref.toString());
    }

    /**
     * Get the calculation by 0-based index into the history.
     * @param i The index into the history
     * @return Returns empty string if the index is invalid, else the history calc
     */
    public String get(int i) {
        if(i < 0 || i >= historyList.size()) { return ""; }

        return historyList.get(i);
    }

}
