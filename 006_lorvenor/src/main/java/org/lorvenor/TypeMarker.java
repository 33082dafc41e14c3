package org.lorvenor;

/** The base of the singleton markers TypeMarkerK/N/R/Y; no part reads one. */
public abstract class TypeMarker {
    protected TypeMarker(Object marker) {}
}
