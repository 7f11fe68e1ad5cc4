/*
 * Shared string keys for widget storage preferences and the widget click extra.
 */
package io.belvinor.lovie

object WidgetConstants {
  const val WIDGET_STORAGE_PREFS_KEY = "widget_storage_prefs"
  const val CLICK_WIDGET_TYPE = "click_widget_type"
}
