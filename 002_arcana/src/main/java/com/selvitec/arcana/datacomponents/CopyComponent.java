/*
 * Single-method contract through which a value produces a copy typed as T.
 */
package com.selvitec.arcana.datacomponents;

public interface CopyComponent<T> {
    T copy();
}
