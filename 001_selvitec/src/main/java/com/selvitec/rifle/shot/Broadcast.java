/*
 * Shared helpers for shots: the 512-block minimum broadcast range, the mob-griefing check that
 * gates crater carving, and sending a payload to every player within max(range, MIN_RANGE) of a
 * point.
 */
package com.selvitec.rifle.shot;

import com.selvitec.network.SelvitecNetwork;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

public final class Broadcast {

    public static final double MIN_RANGE = 512.0D;

    private Broadcast() {
    }

    public static boolean griefing(ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    public static void around(ServerLevel level, Vec3 centre, double range, CustomPacketPayload payload) {
        for (ServerPlayer player : PlayerLookup.around(level, centre, Math.max(range, MIN_RANGE))) {
            SelvitecNetwork.sendToClient(player, payload);
        }
    }
}
