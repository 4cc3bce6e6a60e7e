package com.selvitec.arcana.effects.projection;

import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.SweepAttackPacket;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

/**
 * The gathered power of the Kingsbrand and the Mistmother: a swing that hits nothing sweeps
 * through every creature in an arc before the wielder, each strike asked of the server.
 */
public class PowerConsolidationSpellEffect {
    /** Reach of the sweep, in blocks. */
    public static final double SWEEP_RANGE = 4.0;
    /** Smallest cosine between the view and a creature for it to be in the arc: 60 degrees each way. */
    private static final double SWEEP_COS = 0.5;

    /** Client side: called when the player swings at the air. */
    public static void kingsbrandLeftClickSpace(PlayerInteractEvent.LeftClickEmpty event) {
        Player player = event.getEntity();
        Item held = player.getMainHandItem().getItem();
        if (!(held instanceof Kingsbrand) && !(held instanceof Mistmother)) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(SWEEP_RANGE))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            if (e instanceof LivingEntity && e.isAlive() && to.length() <= SWEEP_RANGE && look.dot(to.normalize()) >= SWEEP_COS
                    && !ContractArcaneCircleTileEntity.isImmuneToSpell(player.level(), player.getUUID(), e)) {
                PacketHandler.sendToServer(new SweepAttackPacket(e));
            }
        }
    }
}
