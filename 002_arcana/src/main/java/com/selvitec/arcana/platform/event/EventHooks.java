package com.selvitec.arcana.platform.event;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

/**
 * Shared dispatch helpers: bridges the vanilla/mixin call sites to our {@link GameEventBus}.
 */
public final class EventHooks
{
    private EventHooks() {}

    // ---- piston ----

    /** @return true if the piston move is vetoed; never vetoed here. */
    public static boolean onPistonMovePre(Level level, BlockPos pos, Direction direction, boolean extending)
    {
        return false;
    }

    /**
     * Posts nothing, so no listener hears of piston moves.
     */
    public static void onPistonMovePost(Level level, BlockPos pos, Direction direction, boolean extending)
    {
    }

    // ---- sound ----

    /** Builds the positional sound event without posting it. */
    public static PlayLevelSoundEvent.AtPosition onPlaySoundAtPosition(LevelAccessor level, double x, double y, double z,
        Holder<SoundEvent> sound, SoundSource source, float volume, float pitch)
    {
        // Unlike onPlaySoundAtEntity, this does not post; listeners see it only if the caller
        // posts the returned event.
        return new PlayLevelSoundEvent.AtPosition(level, x, y, z, sound, source, volume, pitch);
    }

    // ---- fluid ----

    public static BlockState fireFluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos source, BlockState state)
    {
        // Returns the state unchanged and posts nothing, so fluid placement is never altered here.
        return state;
    }

    // ---- explosions ----

    /** @return true if the explosion start is vetoed. */
    public static boolean onExplosionStart(Level level, ServerExplosion explosion)
    {
        // The canceled flag returned by post is the veto.
        return GameEventBus.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion));
    }

    public static void onExplosionDetonate(Level level, ServerExplosion explosion, List<Entity> entities, List<BlockPos> blocks)
    {
        // The result of post is ignored, so detonation cannot be vetoed at this point.
        GameEventBus.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, entities, blocks));
    }

    // ---- lightning ----

    /** @return true if the lightning strike on {@code entity} is vetoed. */
    public static boolean onEntityStruckByLightning(Entity entity, LightningBolt bolt)
    {
        return GameEventBus.EVENT_BUS.post(new EntityStruckByLightningEvent(entity, bolt));
    }

    // ---- ranged weapons ----

    /** @return true if the projectile's hit is vetoed, so it flies on as if it had hit nothing. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult hit)
    {
        return GameEventBus.EVENT_BUS.post(new ProjectileImpactEvent(projectile, hit));
    }

    public static int onArrowLoose(ItemStack bow, Level level, Player player, int charge, boolean hasAmmo)
    {
        // Charge comes back unchanged and no event is posted.
        return charge;
    }

    // ---- sound ----

    /** Posts the entity sound event and returns it so callers can read listener changes. */
    public static PlayLevelSoundEvent.AtEntity onPlaySoundAtEntity(Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch)
    {
        PlayLevelSoundEvent.AtEntity event = new PlayLevelSoundEvent.AtEntity(entity, sound, source, volume, pitch);
        // Posted before it is returned, unlike onPlaySoundAtPosition; post's canceled result is
        // dropped, so callers must read it from the event.
        GameEventBus.EVENT_BUS.post(event);
        return event;
    }
}
