package com.selvitec.blade.obj;

/**
 * A malformed statement in an OBJ file, with the line it is on.
 */
public class ObjFormatException extends Exception {
    public ObjFormatException(int line, String message) {
        super("line " + line + ": " + message);
    }
}
