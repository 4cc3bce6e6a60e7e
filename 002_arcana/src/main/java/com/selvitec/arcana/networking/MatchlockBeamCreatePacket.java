/*
 * Carries a Matchlock command from a client, as a list of entity ids plus an action code, and acts
 * on it for the sending player. The handle method dispatches on the action code. It creates beam
 * projectiles beside the player aimed at each listed entity, launches this player's unfired beams
 * within range, starts the player's gun volley, or tilts their guns up or down. Most actions also
 * play a drum sound at the player. Gun state is read from the shared per-player storage in
 * Matchlock, keyed by the player's UUID.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GunEntity;
import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.sounds.ModSounds;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class MatchlockBeamCreatePacket implements CustomPacketPayload {

    /**
     * Target entity ids; only the CREATE_BEAM action reads them, and ids that no longer resolve in
     * the player's level are skipped.
     */
    public List<Integer> eids = new ArrayList<Integer>();
    /**
     * Ordinal of a MatchlockFirePacket constant; a value matching none of them makes handle do
     * nothing.
     */
    public int fire = 0;


    /**
     * Writes the id list and then the action int; the decoded values are passed to the (List, int)
     * constructor in that order.
     */
    public static final StreamCodec<ByteBuf, MatchlockBeamCreatePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT.apply(ByteBufCodecs.list()),
            (MatchlockBeamCreatePacket packet) -> packet.eids,
            ByteBufCodecs.INT,
            (MatchlockBeamCreatePacket packet) -> packet.fire,
            MatchlockBeamCreatePacket::new
            );


    /**
     * The list is copied, so later changes to the caller's list do not alter the packet.
     */
    public MatchlockBeamCreatePacket(List<Integer> l, int f) {
        this.eids = new ArrayList<>(l);
        this.fire = f;
    }

    /**
     * Stores the enum's ordinal because the codec only carries an int.
     */
    public MatchlockBeamCreatePacket(List<Integer> l, MatchlockFirePacket f) {
        this.eids = new ArrayList<>(l);
        this.fire = f.ordinal();
    }


    /**
     * Action codes are compared by ordinal, so both sides must share the same enum order;
     * reordering the constants changes what every sent value means.
     */
    public static void handle(MatchlockBeamCreatePacket message, IPayloadContext context) {
        Player player = context.player();
        Level world = player.level();

        if(message.fire == MatchlockFirePacket.CREATE_BEAM.ordinal()){
            for(Integer id : message.eids) {
                Entity e = world.getEntity(id);
                if (e != null) {
                    summonBeamAt(player, e);
                }
            }
        }
        else {
            if (message.fire == MatchlockFirePacket.FIRE_BEAM.ordinal()) {
                // When enabled, one of three war drum sounds is picked at random, nextInt(3)
                // giving index 0 to 2, before the beams are launched.
                if(MTConfig.MATCHLOCK_PERSONAL_DRUM){
                    RandomSource rand = player.getRandom();
                    int drum = rand.nextInt(3);
                    SoundEvent sound = new SoundEvent[]{ModSounds.WAR_DRUM1.get(), ModSounds.WAR_DRUM2.get(), ModSounds.WAR_DRUM3.get()}[drum];
                    // A null player argument excludes no listener, so the sender hears the drum
                    // too.
                    player.level().playSound((Player)null, Utils.toBlockPos(player.position()), sound, SoundSource.NEUTRAL, (float)MTConfig.MATCHLOCK_DRUM_VOLUME, 1f);
                }
                fireBeamAt(player);
            } else {
                if (message.fire == MatchlockFirePacket.FIRE_GUN.ordinal()) {
                    // The drumfire sound plays only when fireGuns reports that a volley actually
                    // started.
                    boolean success = fireGuns(player);
                    if(success) {
                        player.level().playSound((Player) null, Utils.toBlockPos(player.position()), ModSounds.WAR_DRUMFIRE.get(), SoundSource.NEUTRAL, (float) MTConfig.MATCHLOCK_DRUM_VOLUME, 1f);
                    }
                }
                else{
                    if (message.fire == MatchlockFirePacket.RAISE_ANGLE.ordinal()){
                        player.level().playSound((Player)null, Utils.toBlockPos(player.position()), ModSounds.WAR_DRUMBOSS.get(), SoundSource.NEUTRAL, (float)MTConfig.MATCHLOCK_DRUM_VOLUME, 1f);
                        pitchGuns(player, true);
                    }
                    else{
                        if(message.fire == MatchlockFirePacket.LOWER_ANGLE.ordinal()){
                            player.level().playSound((Player)null, Utils.toBlockPos(player.position()), ModSounds.WAR_DRUMBOSS.get(), SoundSource.NEUTRAL, (float)MTConfig.MATCHLOCK_DRUM_VOLUME, 1f);
                            pitchGuns(player, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Spawns one beam projectile near the caster that will later travel to the given entity. It
     * returns early if a beam from this caster already targets that entity within 4 blocks of the
     * player's box, so repeated requests for one target do not stack beams.
     */
    public static void summonBeamAt(Player player, Entity entity) {
        List<Entity> nearby = player.level().getEntities(player, player.getBoundingBox().inflate(4.0f), a -> (a instanceof GunBeamProjectileEntity));
        for(Entity e : nearby){
            if(e instanceof GunBeamProjectileEntity b){
                if(b.getCasterUUID() != null && b.getCasterUUID().equals(player.getUUID())){
                    if(b.getTarget() == entity.getId()){
                        return;
                    }
                }
            }
        }

        // Random extra height in [0, 2), so beams appear between 0.8 and 2.8 blocks above the
        // player's feet.
        float beamHeight = player.getRandom().nextFloat() * 2f;

        Vec3 target = entity.getEyePosition();
        Vec3 caster = player.position();

        Vec3 spawn = new Vec3(caster.x, 0.8f + beamHeight + caster.y, caster.z);

        Vec3 aim = target.subtract(spawn).normalize();
        // Moves the spawn 2 blocks toward the target, then sideways by a random amount in [-2, 2).
        // The sideways axis is the aim direction rotated 90 degrees about the vertical axis, which
        // fans several beams out beside the player.
        spawn = spawn.add(aim.scale(2.0)).add(aim.yRot(org.joml.Math.toRadians(90.0f)).normalize().scale(player.getRandom().nextFloat()*4-2));

        // The aim is recomputed from the shifted spawn point so the beam still faces the target
        // exactly.
        aim = target.subtract(spawn).normalize();

        // Color channels for the beam: indices 0 to 2 and 3 to 5 fill the two color triples in the
        // constructor.
        float [] colors = Matchlock.getColor(player, 0);

        GunBeamProjectileEntity beam = new GunBeamProjectileEntity(player.level(), player.getUUID(),
                colors[0], colors[1], colors[2], 0.6f, colors[3], colors[4], colors[5], 1f,
                0.15f, 0f, entity.getId());


        beam.setPos(spawn);
        // Pitch is offset by 90 degrees: a horizontal aim (y = 0) gives asin(0) + 90 = 90, and
        // straight down (y = -1) gives 90 + 90 = 180.
        beam.setRotationPitch(EffectUtil.toDegrees((float)Math.asin(-aim.y)) + 90f);
        // Yaw from atan2(x, z): an aim along +z gives 0 degrees, and along +x gives 90.
        beam.setRotationYaw(EffectUtil.toDegrees((float)Math.atan2(aim.x,aim.z)));
        player.level().addFreshEntity(beam);
    }

    public static void fireBeamAt(@NotNull Player player){
        // Puts the held item on a 20 tick cooldown and ends its use before any beam is launched.
        player.getCooldowns().addCooldown(player.getUseItem(), 20);
        player.releaseUsingItem();

        // Searches a far wider radius (30) than summonBeamAt, so beams spread around the player
        // are all found.
        List<Entity> nearby = player.level().getEntities(player, player.getBoundingBox().inflate(30.0f), a -> (a instanceof GunBeamProjectileEntity));

        for(Entity e : nearby){
            if(e instanceof GunBeamProjectileEntity b){
                if(b.getCasterUUID() != null && b.getCasterUUID().equals(player.getUUID())){
                    // Only beams not yet fired and with no owner set are launched, so a second
                    // fire request does not relaunch beams already in flight.
                    if(!b.getFired() && b.owner == null){
                        Vec3 spawn = b.position();
                        // Mana is charged once per beam; once it runs out, the remaining beams
                        // stay unfired.
                        if(Matchlock.doShotMana(player)) {
                            b.setFired(true);
                            // The cast requires this to run for a server-side player.
                            ModTriggers.MATCHLOCK.get().trigger((ServerPlayer) player);
                            // A positive target id is launched at 5 blocks per tick toward the
                            // target's eyes. If the target is gone or is the caster, the beam is
                            // marked fired but gets no velocity. A target id of 0 or below
                            // discards the beam.
                            if(b.getTarget() > 0) {
                                Entity end = b.level().getEntity(b.getTarget());
                                if (end != null && end != player) {
                                    Vec3 target = end.getEyePosition();
                                    Vec3 aim = target.subtract(spawn).normalize();

                                    b.setDeltaMovement(aim.x * 5, aim.y * 5, aim.z * 5);
                                    b.aimAt(target);
                                }
                            }
                            else{
                                b.discard();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the player has storage, is not already firing, and has at least one
     * gun. isFiring is set even when the gun map is empty, and a repeated request while it is
     * still set returns false and plays no sound.
     */
    public static boolean fireGuns(@NotNull Player player) {
        if(Matchlock.player_storage.containsKey(player.getUUID())) {
            Matchlock.MatchlockUserStorage storage = Matchlock.player_storage.get(player.getUUID());
            if(!storage.isFiring) {
                storage.isFiring = true;
                return !storage.guns.isEmpty();
            }
        }
        return false;
    }

    /**
     * Adjusts every gun in the player's storage one step up or down. Players without storage are
     * ignored.
     */
    public static void pitchGuns(@NotNull Player player, boolean raise){
        if(Matchlock.player_storage.containsKey(player.getUUID())) {
            Matchlock.MatchlockUserStorage storage = Matchlock.player_storage.get(player.getUUID());
            for(GunEntity ge : storage.guns.values()){
                ge.adjustPitch(raise);
            }
        }
    }

    @Override
    public Type<MatchlockBeamCreatePacket> type() {
        return ArcanaPackets.MATCHLOCK_BEAM_CREATE_TYPE;
    }

    /**
     * Action codes sent as ordinals in the fire field, so constant order is part of the wire
     * format.
     */
    public enum MatchlockFirePacket{
        CREATE_BEAM,
        FIRE_BEAM,
        FIRE_GUN,
        RAISE_ANGLE,
        LOWER_ANGLE,
        ;
    }

}
