package com.selvitec.arcana.effects.projection;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.spells.projection.ProximityProjection.ProximityProjectionKeys;
import com.selvitec.arcana.networking.LongDistanceAttackPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Ember darts strike at a distance: a swing at the air with them hits the creature nearest the
 * crosshair, as far as the look range reaches.
 */
public class ProximityProjectionSpellEffect {

    /** Client side: called when the player swings at the air. */
    public static void proximityProjectionLeftClickEmpty(Player player) {
        if (!(player.getMainHandItem().getItem() instanceof ProximityProjectionKeys)) {
            return;
        }
        Entity target = Utils.selectEntityNearCursor(player, MTConfig.GLOBAL_LOOK_RANGE, player.level(),
                e -> Utils.getPredicate(Utils.ARCANA_SELECTION.WEAPON, e, player), Utils.nearAllowed(Utils.ARCANA_SELECTION.WEAPON));
        if (target != null) {
            PacketHandler.sendToServer(new LongDistanceAttackPacket(target));
        }
    }
}
