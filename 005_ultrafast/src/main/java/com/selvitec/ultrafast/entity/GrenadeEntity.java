/*
 * Explosive projectile that flies and bounces through ThrowableEntity and detonates once, on the
 * server, when onImpact fires. Detonation runs GrenadeExplosion with the configured explode data,
 * sends explosion particles, pushes sound and screen-shake packets to nearby players, logs the
 * particle counts and discards the entity. When the data enables triggerOnExplode, explosion
 * damage shortens its life, so the base tick's life check sets it off soon after another blast and
 * chains the explosions.
 */
package com.selvitec.ultrafast.entity;

import com.selvitec.ultrafast.UltraFast;
import com.selvitec.ultrafast.explosion.GrenadeExplosion;
import com.selvitec.ultrafast.item.UltraFastItems;
import com.selvitec.ultrafast.network.ShakeScreenPayload;
import com.selvitec.ultrafast.network.SoundPayload;
import com.selvitec.ultrafast.throwable.ExplodeThrowableData;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Thrown explosive: detonates on impact with {@link GrenadeExplosion}. {@code triggerOnExplode} arms it to detonate shortly after being
 *  caught in another blast. */
public class GrenadeEntity extends ThrowableEntity implements ItemSupplier {
    private ExplodeThrowableData.ExplodeData explode = new ExplodeThrowableData.ExplodeData();
    private boolean exploded = false;

    public GrenadeEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setExplode(ExplodeThrowableData.ExplodeData explode) {
        this.explode = explode;
    }

    public boolean hasExploded() {
        return exploded;
    }

    @Override
    public ItemStack getItem() {
        return new ItemStack(UltraFastItems.FRAG_GRENADE);
    }

    @Override
    protected void onImpact() {
        detonate();
    }

    public void detonate() {
        // The exploded flag stops a second detonation, and clients skip detonation entirely.
        if (exploded || !(level() instanceof ServerLevel server)) {
            return;
        }
        exploded = true;
        Vec3 pos = position();
        GrenadeExplosion.detonate(server, this, pos, explode);
        // sendParticles returns how many players the packet went to; both counts are used only by
        // the log line below.
        int particles = server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y + 0.5D, pos.z, 50, 0.2, 0.2, 0.2, 20.0);
        broadcastBlast(server, pos);
        // a sprinkle of the familiar puff on top of the emitter's big one
        int puff = server.sendParticles(ParticleTypes.EXPLOSION, pos.x, pos.y + 1.0D, pos.z, 5, 0.7, 0.7, 0.7, 1.0);
        UltraFast.LOGGER.info("SELVITEC-ULTRAFAST blast particles sent: emitter {} puff {} at {}", particles, puff, pos);
        discard();
    }

    /** Sends the blast sound and screen shake to every player in this level within 64 blocks. */
    private void broadcastBlast(ServerLevel server, Vec3 pos) {
        SoundPayload sound = new SoundPayload(SoundPayload.SoundType.THROWABLE, Identifier.fromNamespaceAndPath("selvitec", "frag_grenade"),
                "blast", pos, 2f, 1f);
        // The second value is twice the explosion radius, e.g. radius 4 gives 8.0.
        ShakeScreenPayload shake = new ShakeScreenPayload(explode.getScreenShakeTime(), explode.getRadius() * 2.0,
                explode.getScreenShakeAmplitude(), pos);

        for (ServerPlayer player : server.players()) {
            // Compares squared distances to avoid a square root: 64 * 64 is 4096, so a player 60
            // blocks away (3600) gets both packets and one 65 blocks away (4225) gets neither.
            if (player.distanceToSqr(pos) < 64f * 64f) {
                // canSend is checked per payload so that clients which have not registered that
                // payload type are skipped instead of being sent it.
                if (ServerPlayNetworking.canSend(player, SoundPayload.TYPE)) {
                    ServerPlayNetworking.send(player, sound);
                }
                if (ServerPlayNetworking.canSend(player, ShakeScreenPayload.TYPE)) {
                    ServerPlayNetworking.send(player, shake);
                }
            }
        }
    }

    /** Chain reaction: when armed, explosion damage sets the fuse to run out three ticks later. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (explode.isTriggerOnExplode() && !exploded && source.is(DamageTypeTags.IS_EXPLOSION)) {
            // ThrowableEntity.tick calls onImpact once tickCount reaches life, so setting life to
            // tickCount + 3 detonates three ticks later. This also turns on expiry if life was
            // negative. Returning true reports the hit as taken.
            setLife(tickCount + 3);
            return true;
        }
        return false;
    }
}
