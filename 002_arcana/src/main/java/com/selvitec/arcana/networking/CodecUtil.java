/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.selvitec.arcana.networking;

public class CodecUtil {
}
