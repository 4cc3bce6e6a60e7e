/*
 * Final class with no members; it cannot be subclassed or used.
 */
package com.selvitec.arcana.render.shader.old;

public final class ShaderHelper {
}
