/*
 * Stateless FxRenderer reached only through INSTANCE, since the private constructor prevents other
 * instances.
 */
package com.selvitec.client.render;

import java.util.List;

import org.joml.Matrix4f;

/** Draws nothing; every call is a no-op and every effect counts as warm. */
public final class NoFxRenderer implements FxRenderer
{
    public static final NoFxRenderer INSTANCE = new NoFxRenderer();

    private NoFxRenderer() {}

    @Override
    public void render(List<PostPass> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float time)
    {
    }

    @Override
    public void forgetKeptDepth()
    {
    }

    @Override
    public void keepSceneDepth()
    {
    }

    @Override
    public boolean warm(String name)
    {
        // Returns true without looking at the name, so even names never seen before report as
        // warm.
        return true;
    }

    @Override
    public void clearPrograms()
    {
    }
}
