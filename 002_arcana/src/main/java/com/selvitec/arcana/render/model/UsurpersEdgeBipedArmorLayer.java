/*
 * Declares an empty public class with no fields or methods.
 */
package com.selvitec.arcana.render.model;

public class UsurpersEdgeBipedArmorLayer {
}
