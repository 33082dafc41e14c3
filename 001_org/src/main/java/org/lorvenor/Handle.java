package org.lorvenor;

public sealed interface Handle permits EventType, HandleValue, Placeholder, Sentinel {}
