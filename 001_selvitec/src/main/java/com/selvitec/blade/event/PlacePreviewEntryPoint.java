/*
 * Provides an empty init hook; calling it does nothing further.
 */
package com.selvitec.blade.event;

public final class PlacePreviewEntryPoint {

    private PlacePreviewEntryPoint() {
    }

    public static void init() {
    }
}
