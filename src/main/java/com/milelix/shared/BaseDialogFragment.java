package com.milelix.shared;

import android.app.DialogFragment;
import android.os.Bundle;

import com.milelix.shared.debug.Logr;

public class BaseDialogFragment extends DialogFragment {

    /**
     * A failure here is caught instead of propagating, so the fragment carries on without a dialog
     * window.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception ex) {
            // swallow the failure and stop showing as a dialog
            setShowsDialog(false);
            // Written only when BaseApplication.debug is true.
            Logr.w("BaseDialogFragment", ex);
        }
    }

    /**
     * Same handling for a dismiss that throws.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ex) {
            // swallow the failure and stop showing as a dialog
            setShowsDialog(false);
            Logr.w("BaseDialogFragment", ex);
        }
    }
}
