package org.lorvenor;

public final class Marker {
}
