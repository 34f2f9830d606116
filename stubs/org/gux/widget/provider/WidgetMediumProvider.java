/*
 * Stand-in for the widget library's medium-size provider (org.gux.widget), which no registry serves.
 */
package org.gux.widget.provider;

public abstract class WidgetMediumProvider extends BaseWidgetProvider {
}
