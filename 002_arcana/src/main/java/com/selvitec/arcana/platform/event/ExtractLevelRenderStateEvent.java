/*
 * Hands listeners the level render state being extracted together with the culling frustum and the
 * level; the fields are set once and exposed only through getters, so a listener cannot swap any
 * of these references.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.level.Level;

/** Fired during level render-state extraction. */
public class ExtractLevelRenderStateEvent extends Event
{
    private LevelRenderState levelRenderState;
    private Frustum frustum;
    private Level level;

    public ExtractLevelRenderStateEvent(LevelRenderState levelRenderState, Frustum frustum, Level level)
    {
        this.levelRenderState = levelRenderState;
        this.frustum = frustum;
        this.level = level;
    }

    public LevelRenderState getLevelRenderState()
    {
        return levelRenderState;
    }

    public Frustum getFrustum()
    {
        return frustum;
    }

    public Level getLevel()
    {
        return level;
    }
}
