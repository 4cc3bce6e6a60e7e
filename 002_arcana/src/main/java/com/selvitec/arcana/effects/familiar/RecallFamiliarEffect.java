/*
 * Brings the caster's living familiar to the caster's position and dimension, optionally swapping
 * their places. It looks the familiar up in SummonFamiliarSpellEffect.familiarMap, asks for the
 * familiar's chunk with loading enabled, teleports the familiar, moves the caster when swapping,
 * then calls acknowledge. It returns true only when the teleport path ran.
 */
package com.selvitec.arcana.effects.familiar;

import com.selvitec.arcana.entity.FamiliarEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class RecallFamiliarEffect {
    public static boolean recallFamiliar(Player caster, boolean swap) {
        if(!caster.level().isClientSide()) {
            return recallEntity(caster, swap);
        }
        return false;
    }
    public static boolean recallEntity(Player caster, boolean swap) {
        if(!caster.level().isClientSide()) {
            HashMap<UUID, FamiliarEntity> map = SummonFamiliarSpellEffect.familiarMap;
            BlockPos pos = null;
            // This default dimension is used only when swapping, and is then replaced by the
            // familiar's dimension.
            Identifier dim = EffectUtil.getDimension(caster.level());

            if (map.containsKey(caster.getUUID())) {
                FamiliarEntity familiar = map.get(caster.getUUID());
                if(familiar != null && familiar.isAlive()) {
                    ChunkPos chunk = ChunkPos.containing(familiar.blockPosition());
                    ServerLevel ws = (ServerLevel)caster.level();
                    // A null chunk returns false before anything moves.
                    if (ws.getChunkSource().getChunk(chunk.x(), chunk.z(), true) != null) {
                        if (swap) {
                            // The familiar's spot and dimension are saved before it is teleported;
                            // read afterwards, they would be the caster's.
                            pos = familiar.blockPosition();
                            dim = EffectUtil.getDimension(familiar.level());
                        }
                        SelvitecArcanaTeleporter.teleport(familiar, caster.getX(), caster.getY(), caster.getZ(),
                                EffectUtil.getDimension(caster.level()));
                        if (swap) {
                            // BlockPos holds integer block coordinates, so the caster lands on the
                            // corner of the familiar's old block. For example, a familiar at x
                            // -3.2 lies in block -4, and the caster arrives at -4.0.
                            SelvitecArcanaTeleporter.teleport(caster, pos.getX(), pos.getY(), pos.getZ(), dim);
                        }
                        familiar.acknowledge();
                    } else {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
