package com.selvitec.star;

import com.selvitec.magic.Casting;
import com.selvitec.registry.SelvitecSounds;
import com.selvitec.spell.Evacuation;
import com.selvitec.spell.SpellEngine;
import com.selvitec.spell.SpellUtil;
import com.selvitec.star.gravitia.GravitiaDriver;
import com.selvitec.star.gravitia.GravitiaSpell;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Shared casting, evacuation and kill rules for the star skills. */
public final class StarEngine {
    private StarEngine() {
    }

    /** Extra distance beyond the zone when lifting an evacuated player out. */
    public static final double CLEARANCE = 25;
    /**
     * Shared by the red dust and the evacuation subtitle.
     */
    private static final int EVAC_COLOR = 0xFF3348;

    /** Chunk ticket held over a strike's area while it carves. */
    public static final TicketType STRIKE_TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE, "selvitec:strike", new TicketType(0L, 6));

    /** Chunk ticket for the Tesseract. */
    public static final TicketType TESSERACT_TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE, "selvitec:tesseract", new TicketType(0L, 6));

    public static void init() {
        GravitiaDriver.init();
    }

    /** Starts the skill's spell, unless one is already running for this player. */
    public static boolean cast(ServerPlayer player, StarSkill skill) {
        // One run per skill per player; a second cast is refused and returns false.
        if (SpellEngine.running(skill, player.getUUID())) {
            Casting.deny(player, Component.translatable("message.selvitec.skill.already_running", skill.title()));
            return false;
        }
        // One seed per cast; the spell's hashed shapes all follow from it.
        long seed = player.getRandom().nextLong();
        switch (skill) {
            case GUNGNIR -> SpellEngine.start(new GungnirSpell(player, SpellEngine.aimGround(player, GungnirSpell.REACH, GungnirSpell.SKY_AIM), seed));
            case SEVEN_STARS -> SpellEngine.start(new SevenStarsSpell(player, SpellEngine.aimGround(player, SevenStarsSpell.REACH, SevenStarsSpell.SKY_AIM), seed));
            case THE_SHOOTING_STAR -> SpellEngine.start(new OrbitalRailgunSpell(player, SpellEngine.aimGround(player, OrbitalRailgunSpell.REACH, OrbitalRailgunSpell.SKY_AIM), seed));
            case TESSERACT -> SpellEngine.start(new TesseractSpell(player, SpellEngine.aimGround(player, TesseractSpell.REACH, TesseractSpell.SKY_AIM), seed));
            // Gravitia takes no aimed target.
            case GRAVITIA -> SpellEngine.start(new GravitiaSpell(player, seed));
        }
        return true;
    }

    /** Creative and spectator players are lifted out rather than killed. */
    static boolean evacuates(ServerPlayer caster) {
        return caster.isCreative() || caster.isSpectator();
    }

    /** The block under a creative caster, which the carving leaves alone; null otherwise. */
    static BlockPos footing(ServerPlayer caster) {
        // Only creative players get a spared block, spectators do not; the block is one below the
        // feet.
        return caster != null && caster.isCreative()
                ? BlockPos.containing(caster.getX(), caster.getY() - 1, caster.getZ()) : null;
    }

    /** Whether a star kills this entity: never creative or spectator players, nor dead or immune ones. */
    static boolean kills(LivingEntity living, ServerPlayer caster) {
        // This holds for the caster too, so a creative caster survives his own strike.
        if (living instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        return living.isAlive() && !Erasure.immune(living);
    }

    /** Erases the entity; the caster is not credited for his own death. */
    static void strike(ServerLevel level, LivingEntity living, ServerPlayer caster) {
        Erasure.strike(level, living, living == caster ? null : caster);
    }

    /** Kills living entities the rules allow. With loose, also discards other non-player entities that carry no
     *  passengers, except the caster's vehicle and immune ones. */
    static void hit(ServerLevel level, Entity entity, ServerPlayer caster, boolean loose) {
        if (entity instanceof LivingEntity living) {
            if (kills(living, caster)) {
                strike(level, living, caster);
            }
        } else if (loose && !(entity instanceof Player) && entity.getPassengers().isEmpty()
                && (caster == null || entity != caster.getVehicle()) && !Erasure.immune(entity)) {
            entity.discard();
        }
    }

    /** Lifts an evacuating player inside the zone out of it. Returns the block under him when no lift was found,
     *  otherwise null. */
    static BlockPos clear(ServerPlayer player, Vec3 target, double zone, int ticks) {
        // Horizontal distance only; a player exactly at zone counts as outside. Null here and
        // after a successful lift both mean there is nothing left to spare.
        if (!evacuates(player) || Math.hypot(player.getX() - target.x, player.getZ() - target.z) >= zone) {
            return null;
        }
        // The start point is captured first, for the effects at both ends.
        Vec3 from = player.position(), to = Evacuation.lift(player, target, zone, zone + CLEARANCE, ticks);
        if (to == null) {
            // No lift was found, so the caller can spare this block instead, as with footing.
            return BlockPos.containing(player.getX(), player.getY() - 1, player.getZ());
        }
        evac(player, from, to);
        return null;
    }

    /** Particles at the old spot, a sound at both ends and a subtitle telling the player he was evacuated. */
    private static void evac(ServerPlayer player, Vec3 from, Vec3 to) {
        ServerLevel level = player.level();
        DustParticleOptions red = SpellUtil.dust(EVAC_COLOR, 0.8F), white = SpellUtil.dust(0xFFD5DC, 0.6F);
        SpellUtil.particles(level, red, from.x, from.y + 1, from.z, 60, 0.3, 0.8, 0.3, 0.02);
        SpellUtil.particles(level, white, from.x, from.y + 1, from.z, 20, 0.2, 0.8, 0.2, 0.01);
        for (Vec3 at : new Vec3[] { from, to }) {
            level.playSound(null, at.x, at.y, at.z, SelvitecSounds.STAR_EVAC, SoundSource.PLAYERS, 1.2F, 1.0F);
        }
        // Timings are sent before the text: 2 ticks fade in, 30 shown, 12 fade out.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(2, 30, 12));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("message.selvitec.evac").withStyle(s -> s.withColor(EVAC_COLOR))));
        // The subtitle only appears once a title is sent, so an empty title goes last.
        player.connection.send(new ClientboundSetTitleTextPacket(Component.empty()));
    }
}
