/*
 * Declares an empty class with no fields or methods.
 */
package com.selvitec.arcana.dimension;

public class InnerRealmTerrainGenerator {
}
