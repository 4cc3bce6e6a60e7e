package com.selvitec.star;

import com.selvitec.registry.SelvitecDamageTypes;
import com.selvitec.registry.SelvitecItemTags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Strikes a victim down, and keeps striking it every tick for as long as it
 * is on the watch list.
 *
 * <p>The victim is killed through {@code hurtServer} then {@code die}, and
 * only removed outright when that does not kill it.
 */
public final class Erasure {
    private Erasure() {
    }

    /**
     * Most blows dealt in one erase pass.
     */
    public static final int BLOWS = 16;

    /**
     * How long a victim stays watched, in ticks: 20 seconds.
     */
    public static final int WATCH = 400;

    /**
     * More than any health there is.
     */
    public static final float DAMAGE = 1.0e30f;

    /**
     * The victims still being struck each tick.
     */
    private static final List<Watch> WATCHED = new ArrayList<>();

    /**
     * Entities of a type tagged as immune are never erased.
     */
    public static boolean immune(Entity entity) {
        return entity.typeHolder().is(SelvitecItemTags.ERASURE_IMMUNE);
    }

    /**
     * Erases a victim at once and, unless it is a player or already gone,
     * watches it so it is struck again every tick.
     */
    public static void strike(ServerLevel level, LivingEntity victim, ServerPlayer attacker) {
        if (immune(victim)) {
            return;
        }

        // The first strike lands even on players, who are never watched.
        erase(level, victim, attacker);

        // Players are never added to the watch list.
        if (victim instanceof Player || victim.isRemoved()) {
            return;
        }

        // Matched by identity, so the same entity is never listed twice.
        for (Watch watch : WATCHED) {
            if (watch.victim == victim) {
                // Already watching: extend, never stack.
                watch.left = WATCH;
                return;
            }
        }
        WATCHED.add(new Watch(victim, attacker));
    }

    private static void erase(ServerLevel level, LivingEntity victim, ServerPlayer attacker) {
        // The source carries an attacker only while that player is still present.
        DamageSource source = SelvitecDamageTypes.create(level,
                SelvitecDamageTypes.ORBITAL_STRIKE,
                attacker != null && !attacker.isRemoved() ? attacker : null);

        // At most BLOWS blows, and the loop stops as soon as the victim dies.
        for (int i = 0; i < BLOWS && victim.isAlive(); i++) {
            // Reset the hurt cooldown so every blow lands.
            victim.invulnerableTime = 0;
            // 1.0e30 is within float range, well below about 3.4e38.
            victim.hurtServer(level, source, DAMAGE);
            // Force the death if the damage did not kill.
            if (victim.isAlive()) {
                victim.setHealth(0);
                victim.die(source);
            }
        }

        // Anything still alive after every blow is removed outright.
        if (victim.isAlive() && !(victim instanceof Player)) {
            // Players are never removed here, even if still alive.
            victim.remove(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Strikes every watched victim again, and drops it once it is removed or
     * its watch runs out.
     */
    public static void tick(MinecraftServer server) {
        // Removing through the iterator keeps the loop valid while entries drop out.
        Iterator<Watch> watched = WATCHED.iterator();
        while (watched.hasNext()) {
            Watch watch = watched.next();
            LivingEntity victim = watch.victim;

            if (victim.isRemoved()) {
                watched.remove();
                continue;
            }

            // A victim outside a ServerLevel is not struck, but its watch still counts down.
            if (victim.isAlive() && victim.level() instanceof ServerLevel level) {
                erase(level, victim, watch.attacker);
            }

            // With WATCH = 400, an entry lasts 400 calls from its last strike.
            if (--watch.left <= 0) {
                // Watch over: removed if it is somehow still there.
                if (!victim.isRemoved()) {
                    victim.remove(Entity.RemovalReason.KILLED);
                }
                watched.remove();
            }
        }
    }

    public static int watchedCount() {
        return WATCHED.size();
    }

    /**
     * Forgets every watched victim.
     */
    public static void clear() {
        WATCHED.clear();
    }

    /**
     * One watched victim, matched by identity.
     */
    private static final class Watch {
        final LivingEntity victim;
        final ServerPlayer attacker;
        int left = WATCH;

        Watch(LivingEntity victim, ServerPlayer attacker) {
            this.victim = victim;
            this.attacker = attacker;
        }
    }
}
