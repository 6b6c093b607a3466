package com.milelix.onetoolbox;

import com.milelix.shared.BaseApplication;

/**
 * The application class named in the manifest; BaseApplication gives it the shared handler and
 * context.
 */
public class OneToolBoxApp extends BaseApplication {
}
