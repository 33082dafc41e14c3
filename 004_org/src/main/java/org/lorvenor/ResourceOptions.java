package org.lorvenor;

/** The options 004 `ResourceFactory.create` takes; no part makes one. */
public final class ResourceOptions {}
