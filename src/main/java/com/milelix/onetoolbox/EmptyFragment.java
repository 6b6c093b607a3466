package com.milelix.onetoolbox;

import android.app.Fragment;

/**
 * The blank screen shown when no tool matches the drawer item.
 */
public class EmptyFragment extends Fragment {
}
