package com.vellelor.util;

/**
 * An empty interface with no methods, so implementing it only tags a type.
 */
public interface Marker {
}
