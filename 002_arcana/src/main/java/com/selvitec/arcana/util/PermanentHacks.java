/*
 * Declares an empty class with no fields or methods.
 */
package com.selvitec.arcana.util;

public class PermanentHacks {
}
