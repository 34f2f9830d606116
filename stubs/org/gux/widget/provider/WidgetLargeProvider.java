/*
 * Stand-in for the widget library's large-size provider (org.gux.widget), which no registry serves.
 */
package org.gux.widget.provider;

public abstract class WidgetLargeProvider extends BaseWidgetProvider {
}
