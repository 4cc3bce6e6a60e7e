/*
 * Client-side handling for the Fogveil item: when both hands hold one, each attack-key press is
 * taken over so strikes alternate between hands. Entity hits go to the server through a dedicated
 * packet, while block and empty clicks follow the ordinary attack steps. A separate check reports
 * whether a player has the Fogveil invisibility effect. The alternation lives in one static flag
 * shared by all calls.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.item.spells.secret.fogveil.Fogveil;
import com.selvitec.arcana.networking.FogveilUseEntityPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class FogveilClientEffect {
    /**
     * Flipped before every dual-wield attack; the first press turns it true and picks the off
     * hand, so hands go off, main, off, main.
     */
    public static boolean lastWasMain = false;
    /**
     * Returns true after handling the click itself and turning off the default swing; returns
     * false without touching the event when it is not an attack, client state is missing, or
     * either hand lacks a Fogveil.
     */
    public static boolean fogveilPlayerLeftClick(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = Minecraft.getInstance().player;
        if(event.isAttack() && mc.hitResult != null && mc.gameMode != null && mc.level != null && player != null) {
            if(player.getMainHandItem().getItem() instanceof Fogveil && player.getOffhandItem().getItem() instanceof Fogveil) {

                lastWasMain= !lastWasMain;
                InteractionHand hand = InteractionHand.MAIN_HAND;
                if(lastWasMain) hand = InteractionHand.OFF_HAND;

                switch (mc.hitResult.getType()) {
                    case ENTITY:
                        attackEntity(mc.player, ((EntityHitResult) mc.hitResult).getEntity(),  hand);
                        event.setSwingHand(false);
                        break;
                    case BLOCK:
                        BlockHitResult blockHit = (BlockHitResult)mc.hitResult;
                        BlockPos blockpos = blockHit.getBlockPos();

                        if (!mc.level.isEmptyBlock(blockpos))
                        {
                            mc.gameMode.startDestroyBlock(blockpos, blockHit.getDirection());
                            break;
                        }
                        // empty block: handle like a miss
                    case MISS:
                        if (mc.gameMode.hasMissTime())
                        {
                            mc.missTime = 10;
                        }

                        mc.player.resetAttackStrengthTicker();
                        CommonHooks.onEmptyLeftClick(mc.player);
                        break;
                }
                // Swings the chosen hand for every hit type, so the animation follows the
                // alternation even on a miss.
                player.swing(hand, player.getItemInHand(hand).getAttackAnimation(), false);
                event.setSwingHand(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the selected hotbar slot ahead of the Fogveil packet, so the server has the current
     * slot when the hand and target id arrive.
     */
    public static void attackEntity(Player playerIn, Entity targetEntity, InteractionHand hand) {
        ((LocalPlayer)playerIn).connection.send(new ServerboundSetCarriedItemPacket(playerIn.getInventory().getSelectedSlot()));
        PacketHandler.sendToServer(new FogveilUseEntityPacket(hand, targetEntity.getId()));

        // Spectators still send both packets but skip the local attack and the attack-strength
        // reset.
        if (Minecraft.getInstance().gameMode.getPlayerMode() != GameType.SPECTATOR) {
            Fogveil.attack(playerIn, targetEntity);
            playerIn.resetAttackStrengthTicker();
        }
    }

    public static boolean fogveilRenderPlayer(Player player) {
        return EffectUtil.hasBuff(player, ModEffects.FOGVEIL_INVISIBILITY.getDelegate());
    }
}
