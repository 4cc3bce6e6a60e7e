/*
 * Starts and ends possession of an entity. possessLookingAt picks a living entity near the
 * caster's cursor and passes it to possessEntity. If the target's chunk is already loaded,
 * possessEntity marks the player as possessing in their IArcana and sends that player's client a
 * PossessEntityPacket with the chunk coordinates and entity id. possessEntityServer ends
 * possession through DonePossessingPacket.handleDonePossess.
 */
package com.selvitec.arcana.effects.familiar;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.networking.DonePossessingPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.PossessEntityPacket;
import com.selvitec.arcana.util.Utils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class PossessEntityEffect {
    public static boolean possessLookingAt(Player caster) {
        Entity e = Utils.selectEntityNearCursor(caster,
                MTConfig.GLOBAL_LOOK_RANGE, caster.level(),
                (ent) -> Utils.getPredicate(Utils.ARCANA_SELECTION.SCROLL_POSSESS_ENTITY, ent, caster),
                Utils.nearAllowed(Utils.ARCANA_SELECTION.SCROLL_POSSESS_ENTITY)
        );
        // Non-living or absent picks return false without any state change.
        return (e instanceof LivingEntity) ? possessEntity(caster, e) : false;
    }

    public static boolean possessEntity(Player player, Entity target) {
        if(target != null) {
            IArcana pa = Utils.getPlayerArcana(player);
            if(pa != null) {
                // Must run on the server: the ServerLevel cast here and the ServerPlayer cast
                // below fail on a client level.
                ServerLevel ws = (ServerLevel) player.level();
                ChunkPos chunk = ChunkPos.containing(target.blockPosition());
                // hasChunk only checks already-loaded chunks; unlike recall and garden, this never
                // loads one, so a target in an unloaded chunk gives false.
                if(ws.getChunkSource().hasChunk(chunk.x(), chunk.z())) {
                    if(target instanceof Creeper) {
                        // Possessing a creeper also completes a MandatoryFun requirement for the
                        // player.
                        MandatoryFun.completeFunReq(player, MandatoryFun.FUN_REQS.CREEPER_POSSESSION);
                    }
                    // The possessing flag is set before the packet goes out.
                    pa.setPossessing(true);
                    PacketHandler.sendTo((ServerPlayer)player, new PossessEntityPacket(chunk.x(), chunk.z(), target.getId()));
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean possessEntityServer(Player player) {
        boolean ret = false;
        if(player != null) {
            ret = true;
            // Called with a null packet, directly from the server side. A null player gives false.
            DonePossessingPacket.handleDonePossess(null, player);
        }
        return ret;
    }
}
