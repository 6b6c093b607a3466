/*
 * An empty Activity subclass that adds no fields or behavior.
 */
package com.milelix.shared;

import android.app.Activity;

public class BaseActivity extends Activity {
}
