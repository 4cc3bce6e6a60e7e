/*
 * Tells scripts which block or entity the local player is looking at and how far away it is. Every
 * public call clamps the range, then traces from the eye along the view direction afresh; nothing
 * is cached between calls. The two private records carry the registry id and the distance from the
 * eye back to the public getters, which map a miss to "" or -1.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.lua.LuaWhitelist;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** What the local player looks at, within a bounded range. */
@LuaWhitelist
public class RaycastAPI
{
    /**
     * Upper bound in blocks for any trace.
     */
    public static final double MAX_RANGE = 64D;

    /** The looked-at block's id, or "" within range of nothing. */
    @LuaWhitelist
    public String block(double range)
    {
        BlockHit hit = findBlock(clamp(range));

        return hit == null ? "" : hit.id;
    }

    @LuaWhitelist
    public double blockDistance(double range)
    {
        BlockHit hit = findBlock(clamp(range));

        // -1 marks a miss, since a real distance is never negative.
        return hit == null ? -1D : hit.distance;
    }

    /** The looked-at entity's type id, or "" within range of nothing. */
    @LuaWhitelist
    public String entity(double range)
    {
        EntityHit hit = findEntity(clamp(range));

        return hit == null ? "" : hit.id;
    }

    @LuaWhitelist
    public double entityDistance(double range)
    {
        EntityHit hit = findEntity(clamp(range));

        return hit == null ? -1D : hit.distance;
    }

    private static double clamp(double range)
    {
        // Clamped to 0..64, so a range of 100 traces 64 and -5 traces 0.
        return Math.max(0D, Math.min(MAX_RANGE, range));
    }

    private static BlockHit findBlock(double range)
    {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        ClientLevel level = minecraft.level;

        // Before a world is joined there is nothing to trace, which reads as a miss.
        if (player == null || level == null)
        {
            return null;
        }

        Vec3 eye = player.getEyePosition();
        // Partial tick 1 takes the view direction at the end of the current tick.
        Vec3 end = eye.add(player.getViewVector(1F).scale(range));
        // Uses block outlines and ignores fluids, so looking through water finds the block behind
        // it.
        BlockHitResult result = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));

        if (result.getType() == HitResult.Type.MISS)
        {
            return null;
        }

        String id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(result.getBlockPos()).getBlock()).toString();

        // Distance runs from the eye to the exact hit point, not to the block's centre.
        return new BlockHit(id, result.getLocation().distanceTo(eye));
    }

    private static EntityHit findEntity(double range)
    {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        ClientLevel level = minecraft.level;

        if (player == null || level == null)
        {
            return null;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1F).scale(range));
        EntityHit best = null;

        // The search box spans eye to end and is grown by 1 so entities near the ray but outside
        // the tight box are found; the player and unpickable entities are excluded.
        for (Entity candidate : level.getEntities(player, new AABB(eye, end).inflate(1D), (e) -> e != player && e.isPickable()))
        {
            // Each box is grown by the entity's pick radius and clipped against the ray; an empty
            // result means the ray misses it.
            var at = candidate.getBoundingBox().inflate(candidate.getPickRadius()).clip(eye, end);

            if (at.isEmpty())
            {
                continue;
            }

            double distance = at.get().distanceTo(eye);

            // Keeps the nearest hit; with equal distances the first one found stays.
            if (best == null || distance < best.distance)
            {
                best = new EntityHit(BuiltInRegistries.ENTITY_TYPE.getKey(candidate.getType()).toString(), distance);
            }
        }

        return best;
    }

    private record BlockHit(String id, double distance)
    {}

    private record EntityHit(String id, double distance)
    {}
}
