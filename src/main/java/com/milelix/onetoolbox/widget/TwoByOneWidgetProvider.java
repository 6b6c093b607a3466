/*
 * Empty subclass, so every callback comes unchanged from OneToolboxWidgetProvider.
 */
package com.milelix.onetoolbox.widget;

public class TwoByOneWidgetProvider extends OneToolboxWidgetProvider  {

}
