package unnamed

/**
 * The client's cache of widget definitions, reached through `WidgetQuery.cache`.
 * No caller reads from it yet, so it has no members.
 */
class WidgetCache
