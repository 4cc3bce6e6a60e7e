package com.selvitec.rifle;

import com.selvitec.network.SelvitecNetwork;
import com.selvitec.rifle.net.RifleCooldownsPayload;
import com.selvitec.rifle.net.RifleMarkPayload;
import com.selvitec.rifle.net.RifleMarkSyncPayload;
import com.selvitec.rifle.shot.BoltShot;
import com.selvitec.rifle.shot.RifleSpell;
import com.selvitec.rifle.shot.RifleSpells;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The server side of the rifle: each player's mark, tuning and cooldown, and the checks that
 *  decide whether a shot is fired. */
public final class RifleAim {

    /** The game time at which each player may fire again. */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();

    /** The tuning each player last sent. */
    private static final Map<UUID, RifleTuning> TUNES = new HashMap<>();

    /** The current mark of each player. */
    private static final Map<UUID, Mark> MARKS = new HashMap<>();

    private RifleAim() {}

    /** Stores the tuning a client sent; a non-finite power or a NaN damage is ignored. */
    public static void tune(ServerPlayer player, float power, float damage) {
        // An infinite damage still passes to RifleTuning.clamped; only NaN is dropped.
        if (!Float.isFinite(power) || Float.isNaN(damage)) return;
        TUNES.put(player.getUUID(), RifleTuning.clamped(power, damage));
    }

    /** The player's tuning, or the initial one when none was sent. */
    public static RifleTuning tuning(ServerPlayer player) {
        RifleTuning tuning = TUNES.get(player.getUUID());
        return tuning == null ? RifleTuning.initial() : tuning;
    }

    /** Whether the player may fire now; tells the player the seconds left while recharging. */
    public static boolean ready(ServerPlayer player) {
        int left = cooldown(player);
        if (left > 0) {
            message(player, Component.translatable("message.selvitec.ultrafast.bolt_rifle.recharging_seconds",
                    (left + 19) / 20));
            return false;
        }
        // Not while the spell of the last shot is still young.
        RifleSpell last = RifleSpells.first(player.getUUID());
        // A shot is also refused until the player's first spell is more than 18 ticks old. No
        // message is shown for this.
        return last == null || last.age() > 18;
    }

    /** A mark: its kind, the point, the marked entity's id or -1, and the use ticks at which
     *  it was set. */
    public record Mark(int kind, Vec3 at, int entity, int since) {}

    public static Mark mark(ServerPlayer player) {
        return MARKS.get(player.getUUID());
    }

    /** Sets the player's mark from a client request, or clears it when the request holds none or
     *  the player does not hold the rifle. A mark on an entity that is gone, or farther than 1088
     *  blocks from the player's eyes, is ignored. */
    public static void onMark(ServerPlayer player, RifleMarkPayload request) {
        // Kind 0 means the request holds no mark.
        if (request.kind() == 0 || !BoltRifleItem.holding(player)) {
            clear(player);
            return;
        }
        Vec3 at = new Vec3(request.x(), request.y(), request.z());
        int entity = -1;
        if (request.kind() == 2) {
            Entity on = player.level().getEntity(request.entity());
            // A request for a gone or dead entity returns early, leaving any earlier mark in
            // place.
            if (on == null || !on.isAlive()) return;
            entity = on.getId();
            at = on.getBoundingBox().getCenter();
        }
        // A mark out of range is dropped the same way: the old mark stays and nothing is synced.
        if (at.distanceTo(player.getEyePosition()) <= RifleSkill.MAX_MARK_DISTANCE) {
            // The charge is counted from the moment the mark was set.
            int since = player.isUsingItem() ? player.getTicksUsingItem() : 0;
            MARKS.put(player.getUUID(), new Mark(request.kind(), at, entity, since));
            sync(player);
        }
    }

    public static void clear(ServerPlayer player) {
        if (MARKS.remove(player.getUUID()) != null) sync(player);
    }

    /** Counts the charge of the player's mark from the start of a new draw. */
    public static void restartCharge(ServerPlayer player) {
        Mark mark = MARKS.get(player.getUUID());
        if (mark == null) return;
        // A new draw starts its tick count at 0, so the mark's start moves to 0 too.
        MARKS.put(player.getUUID(), new Mark(mark.kind(), mark.at(), mark.entity(), 0));
        sync(player);
    }

    private static void sync(ServerPlayer player) {
        Mark mark = MARKS.get(player.getUUID());
        // An absent mark is sent as kind 0 with entity -1.
        RifleMarkSyncPayload payload = mark == null
                ? new RifleMarkSyncPayload(player.getId(), 0, 0, 0, 0, -1, 0)
                : new RifleMarkSyncPayload(player.getId(), mark.kind(),
                        mark.at().x(), mark.at().y(), mark.at().z(), mark.entity(), mark.since());
        SelvitecNetwork.sendToClient(player, payload);
        // The skip avoids sending the owner a second copy if the tracking list includes them.
        for (ServerPlayer other : PlayerLookup.tracking(player)) {
            if (other != player) SelvitecNetwork.sendToClient(other, payload);
        }
    }

    /** Fires at the mark when the rifle was drawn for at least 10 ticks since the mark was set
     *  and the player may shoot; returns whether a shot was fired. */
    public static boolean release(ServerPlayer player, int usedTicks) {
        Mark mark = MARKS.get(player.getUUID());
        if (mark == null) return false;
        // A mark set 25 ticks into the draw and released at 40 gives a charge of 15.
        int charge = usedTicks - mark.since();
        if (charge < RifleSkill.MIN_CHARGE
                || !player.isAlive() || player.isSpectator() || !BoltRifleItem.holding(player)) {
            return false; // too short a draw, or the player can no longer shoot
        }
        // ready() may show a recharge message, so it runs only after the draw itself qualifies.
        if (!ready(player)) return false;

        // A marked entity that is still alive is aimed at where it is now.
        Vec3 aim = mark.at();
        if (mark.entity() >= 0) {
            Entity entity = player.level().getEntity(mark.entity());
            if (entity != null && entity.isAlive()) aim = entity.getBoundingBox().getCenter();
        }
        BoltShot.fire(player, charge, tuning(player), aim);

        // The mark is used up, so the next shot needs a new one.
        clear(player);

        // The cooldown is 20 ticks in creative and 600 ticks otherwise, counted from this tick's
        // game time.
        READY_AT.put(player.getUUID(), player.level().getGameTime() + (player.isCreative() ? RifleSkill.CREATIVE_COOLDOWN : RifleSkill.COOLDOWN));
        sendCooldown(player);
        return true;
    }

    /** How long this player still waits, in ticks. */
    public static int cooldown(ServerPlayer player) {
        // A player who never fired has no entry and waits 0. A time already passed is clamped to
        // 0.
        return (int) Math.max(0L, READY_AT.getOrDefault(player.getUUID(), 0L) - player.level().getGameTime());
    }

    /** Shows the text on the player's action bar. */
    public static void message(ServerPlayer player, Component text) {
        // The text is copied so that the caller's component is not restyled.
        player.sendOverlayMessage(text.copy().withStyle(ChatFormatting.DARK_AQUA));
    }

    /** Sends the remaining cooldown and the full cooldown to the player. */
    public static void sendCooldown(ServerPlayer player) {
        // The full cooldown must match the one set in release.
        SelvitecNetwork.sendToClient(player, new RifleCooldownsPayload(new int[]{cooldown(player)},
                new int[]{player.isCreative() ? RifleSkill.CREATIVE_COOLDOWN : RifleSkill.COOLDOWN}));
    }

    /** Forgets every player's mark, cooldown and tuning. */
    public static void clearAll() {
        MARKS.clear();
        READY_AT.clear();
        TUNES.clear();
    }
}
