/*
 * Stand-in for the widget library's small-size provider (org.gux.widget), which no registry serves.
 */
package org.gux.widget.provider;

public abstract class WidgetSmallProvider extends BaseWidgetProvider {
}
