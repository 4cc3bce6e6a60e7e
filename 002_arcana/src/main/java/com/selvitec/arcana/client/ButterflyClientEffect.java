/*
 * When a player who has the foresight effect left-clicks empty air, as routed from
 * ClientHandler.leftClickEmpty, sends an argument-free butterfly hit packet to the server;
 * otherwise does nothing.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.networking.ButterflyHitPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

public class ButterflyClientEffect {


    public static void butterflyHit(PlayerInteractEvent event) {
        if (EffectUtil.hasBuff(event.getEntity(), ModEffects.FORESIGHT.getDelegate())) {

            PacketHandler.sendToServer(new ButterflyHitPacket());

        }
    }
}
