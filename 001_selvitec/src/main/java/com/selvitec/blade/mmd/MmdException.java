package com.selvitec.blade.mmd;

/**
 * A PMD skeleton or VMD motion that is malformed, or a motion played without one.
 */
public class MmdException extends Exception {
    public MmdException(String message) {
        super(message);
    }
}
