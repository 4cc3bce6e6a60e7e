/*
 * Public class with no fields, constructors or methods beyond the default.
 */
package com.selvitec.arcana.render.shader.old;

public class ShaderWrappedRenderLayer
{
}
