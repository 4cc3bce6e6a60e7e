/*
 * Client-side behaviour of the borrowed authority effect. While the effect is active, the particle
 * method spawns lightning around the entity. The jump handler turns a held jump key into a charged
 * jump: it suppresses normal jumping and movement, counts the ticks held, and on release sends the
 * look vector and count to the server, with stick packets around an airborne press. Mouse events
 * keep holdingLeftClick up to date, and the punch method uses it to send attack packets for nearby
 * entities.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.networking.AuthorityAttackPacket;
import com.selvitec.arcana.networking.AuthorityJumpPacket;
import com.selvitec.arcana.networking.AuthorityStickPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.potion.WallStickPotion;
import com.selvitec.arcana.render.particle.ModParticles;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;

import java.util.List;

import net.minecraft.client.player.ClientInput;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class BorrowedAuthorityClientEffect {
    /**
     * Ticks that jump has been held with the effect active; 0 means no charge is in progress. Only
     * the jump handler changes it.
     */
    public static long heldDown = 0;
    /**
     * Whether the current charge began while off the ground; only then does holding near a wall
     * freeze horizontal motion.
     */
    public static boolean startedInAir = false;

    /**
     * Spawns three particles. Each offset comes from a unit x vector rotated by a random
     * whole-degree yaw, scaled by −0.5 plus less than 0.1 (a length of about 0.4 to 0.5 pointing
     * the other way), then lowered by up to one block. The offsets accumulate, so later particles
     * can sit further from the eyes. The yaw in degrees is passed as the particle's first speed
     * argument.
     */
    public static void borrowedAuthorityParticlesLivingUpdate(LivingEntity player) {
        if (player.level().isClientSide() && EffectUtil.hasBuff(player, ModEffects.BORROWED_AUTHORITY.getDelegate())) {
            Vec3 pos = player.getEyePosition(1);
            RandomSource rand = player.getRandom();
            Vec3 yVelo = new Vec3(1d, 0, 0);
            float vel = rand.nextInt(360);
            yVelo = yVelo.yRot(org.joml.Math.toRadians(vel))
                    .scale(-0.5 + rand.nextFloat() * 0.1).add(0, -rand.nextFloat(), 0);
            pos = pos.add(yVelo);
            player.level().addParticle(
                    ModParticles.YELLOW_LIGHTNING.get(),
                    pos.x, pos.y, pos.z,
                    vel,
                    0, 0);
            yVelo = new Vec3(1d, 0, 0);
            vel = rand.nextInt(360);
            yVelo = yVelo.yRot(org.joml.Math.toRadians(vel))
                    .scale(-0.5 + rand.nextFloat() * 0.1).add(0, -rand.nextFloat(), 0);
            pos = pos.add(yVelo);
            player.level().addParticle(
                    ModParticles.YELLOW_LIGHTNING.get(),
                    pos.x, pos.y, pos.z,
                    vel,
                    0, 0);
            yVelo = new Vec3(1d, 0, 0);
            vel = rand.nextInt(360);
            yVelo = yVelo.yRot(org.joml.Math.toRadians(vel))
                    .scale(-0.5 + rand.nextFloat() * 0.1).add(0, -rand.nextFloat(), 0);
            pos = pos.add(yVelo);
            player.level().addParticle(
                    ModParticles.YELLOW_LIGHTNING.get(),
                    pos.x, pos.y, pos.z,
                    vel,
                    0, 0);
        }
    }

    /**
     * Must run while input is being processed, since it rewrites the input's key state and move
     * vector for this tick.
     */
    public static void borrowedAuthorityJumpEffect(Player player, ClientInput input) {
        boolean spacebar = input.keyPresses.jump();
        boolean hasAuthority = EffectUtil.hasBuff(player, ModEffects.BORROWED_AUTHORITY.getDelegate());
        if (spacebar && hasAuthority) {
            if (player.onGround()) {
                // On the ground, only a fresh press clears the airborne flag; the count keeps
                // rising either way.
                if (heldDown == 0) startedInAir = false;
            } else {
                //only the first press while airborne
                if (heldDown == 0) {
                    startedInAir = true;
                    PacketHandler.sendToServer(new AuthorityStickPacket(true));
                } else {

                    if (startedInAir && WallStickPotion.adjacentWall(player.blockPosition(), player.level())) {
                     // Once the charge has started in the air and a wall is adjacent, horizontal
                     // velocity is zeroed and vertical velocity is cut to 0.003 of its value, so
                     // the player almost hangs in place.
                     player.setDeltaMovement(0, 0.003 * player.getDeltaMovement().y,0);
                    }

                }
            }

            heldDown++;

            // Rebuilds the input with jump set to false and zeroes the move vector, so while the
            // key is held the player neither jumps nor walks.
            input.keyPresses = new Input(input.keyPresses.forward(),
                    input.keyPresses.backward(), input.keyPresses.left(),
                    input.keyPresses.right(), false, input.keyPresses.shift(), input.keyPresses.sprint());
            input.moveVector = Vec2.ZERO;
        }
        // Runs on the first tick after release. The jump packet goes out only if the effect is
        // still active, but the unstick packet and the counter reset always happen.
        if (!spacebar && heldDown > 0) {
            if (hasAuthority) PacketHandler.sendToServer(new AuthorityJumpPacket(player.getLookAngle().x, player.getLookAngle().y, player.getLookAngle().z, heldDown));
            PacketHandler.sendToServer(new AuthorityStickPacket(false));
            heldDown = 0;
        }
    }

    /**
     * While left click is held with the effect active, sends an attack packet for each other
     * living entity within 1.5 blocks of the player's box that is not immune. If any is sent, all
     * velocity is scaled to 0.003 so the player almost stops on contact.
     */
    public static void borrowedAuthorityJumpingPunch(LivingEntity entityLiving) {
        if (entityLiving instanceof Player player) {
            if (player.level().isClientSide()) {
                if (holdingLeftClick && EffectUtil.hasBuff(player, ModEffects.BORROWED_AUTHORITY.getDelegate())) {
                    List<Entity> list = (player.level().getEntities(player,
                            player.getBoundingBox().inflate(1.5), p -> p instanceof LivingEntity && p != player));
                    var hit = false;
                    for (Entity e : list) {
                        if (!ContractArcaneCircleTileEntity.isImmuneToSpell(player.level(),
                                player.getUUID(), e)) {
                            PacketHandler.sendToServer(new AuthorityAttackPacket(e));
                            hit = true;
                        }
                    }
                    if (hit)
                        player.setDeltaMovement(0.003 * player.getDeltaMovement().x,
                                0.003 * player.getDeltaMovement().y, 0.003 * player.getDeltaMovement().z);
                }
            }
        }
    }

    /**
     * Set and cleared only by the mouse handler below; read by the punch method on each update.
     */
    public static boolean holdingLeftClick = false;

    public static void borrowedAuthorityLeftClickingJump(InputEvent.MouseButton event) {
        // Button 0 with action 1 is a left-button press and action 0 is a release, in GLFW's
        // numbering. Any other action, such as repeat, leaves the flag unchanged.
        if (event.getAction() == 1 && event.getButton() == 0) {
            holdingLeftClick = true;
        }
        if (event.getAction() == 0 && event.getButton() == 0) {
            holdingLeftClick = false;
        }
    }

}
