/*
 * Single-method callback that receives an int program handle and can be a lambda.
 */
package com.selvitec.arcana.render.shader.old;

@FunctionalInterface
public
interface ShaderCallback
{
    void call(int prog);
}
