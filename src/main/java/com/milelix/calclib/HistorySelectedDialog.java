/*
 * Asks whether a history item the user picked should be appended to the current calculation or
 * replace it, and passes the answer to the fragment that opened it. The item arrives in the
 * arguments bundle under SELECTED_STRING, is read when the view is built, and is handed on
 * unchanged to CalculatorFragment.onSelectAppend or onSelectReplace.
 */
package com.milelix.calclib;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelix.shared.BaseDialogFragment;
import com.milelix.shared.debug.Logr;

public class HistorySelectedDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "HistorySelectedDialog";

    /**
     * Arguments key the caller must use; without arguments selectedString stays null, and that
     * null is what gets passed on.
     */
    public static final String SELECTED_STRING = "selectedString";
    private String selectedString;


    public HistorySelectedDialog() {
        setStyle(STYLE_NO_TITLE, R.style.ActivityDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args != null) {
            selectedString = args.getString(SELECTED_STRING);
        }

        int accentColor = getResources().getColor(R.color.app_accent);
        View content = inflater.inflate(R.layout.dialog_two_button_no_scroll, null);
        TextView title = (TextView) content.findViewById(R.id.title);
        title.setText(R.string.confirm_replace);
        title.setTextColor(accentColor);
        View titleLine = content.findViewById(R.id.title_line);
        titleLine.setBackgroundColor(accentColor);

        TextView message = (TextView) content.findViewById(R.id.message);
        message.setText(R.string.history_item_selected);
        message.setTextColor(Color.WHITE);

        // The right button means append and the left means replace; onClick tells them apart by
        // these same ids.
        TextView append = (TextView) content.findViewById(R.id.right_button);
        append.setTextColor(Color.WHITE);
        append.setText(R.string.append);
        append.setOnClickListener(this);

        TextView replace = (TextView) content.findViewById(R.id.left_button);
        replace.setTextColor(Color.WHITE);
        replace.setText(R.string.replace);
        replace.setOnClickListener(this);


        return content;
    }

    @Override
    public void onClick(View view) {
        try {

            // The fragment is called back only when the target is a CalculatorFragment, but the
            // dialog is dismissed in every case, and allowing state loss keeps a dismiss after the
            // host's state is saved from throwing.
            Fragment target = getTargetFragment();
            if(view != null && target instanceof CalculatorFragment) {
                int viewId = view.getId();
                if (R.id.right_button == viewId) {
                    ((CalculatorFragment) target).onSelectAppend(selectedString);
                } else if (R.id.left_button == viewId) {
                    ((CalculatorFragment) target).onSelectReplace(selectedString);
                }
            }

            dismissAllowingStateLoss();
        }
        catch(Exception e) {
            Logr.e(TAG, e);
        }
    }


}
