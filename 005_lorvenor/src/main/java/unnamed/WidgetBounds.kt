package unnamed

/**
 * Where a widget source lies, as `org.lorvenor.Source.getSource()` gives it.
 * No caller reads from it yet, so it has no members.
 */
interface WidgetBounds
