/*
 * Polls the mod's key bindings on the client and turns presses into server packets, screens or
 * local effects. keyPress runs every check in turn, so one call can act on several bindings. The
 * changeScrollCase binding is read by three checks and drives the scroll case wheel, the Replica
 * wheel and held-item abilities. Selective displacement reads and then resets selection state kept
 * in RenderSelectedEntity.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.networking.ItemAbilityPacket;
import com.selvitec.arcana.networking.KeyPressPacket;
import com.selvitec.arcana.networking.MatchlockBeamCreatePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.SelectiveDisplacementPacket;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.gui.PlayerSettingsGUI;
import com.selvitec.arcana.render.gui.ReplicaGui;
import com.selvitec.arcana.render.gui.WheelGui;
import com.selvitec.arcana.render.overlay.RenderSelectedEntity;
import com.selvitec.arcana.util.EffectUtil;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public class ManaClientEvents {

    /**
     * Checks use consumeClick for single presses and isDown for held keys, so the isDown checks
     * repeat on every call while the key stays held.
     */
    public static void keyPress() {
        if (Keybinds.drawArcaneCircle != null && Keybinds.drawArcaneCircle.consumeClick()) ManaClientEvents.sendDrawArcaneCirclePacket();
        // Fires only when the binding is not on its default key, passing the bound key's value to
        // the aim handler.
        if (Keybinds.fireMatchlock != null && !Keybinds.fireMatchlock.isDefault() && Keybinds.fireMatchlock.consumeClick()) MatchlockClientEffect.matchlockAimFireHandler(Minecraft.getInstance().player, Keybinds.fireMatchlock.key.getValue());
        if (Keybinds.gunUp != null && Keybinds.gunUp.consumeClick()) ManaClientEvents.sendMatchlockPitchPacket(true);
        if (Keybinds.gunDown != null && Keybinds.gunDown.consumeClick()) ManaClientEvents.sendMatchlockPitchPacket(false);
        // Skipped while the settings screen is already open, so a further press does not open it
        // again.
        if (Keybinds.settingsGUI != null && Keybinds.settingsGUI.consumeClick() && !(Minecraft.getInstance().gui.screen() instanceof PlayerSettingsGUI)
                && Minecraft.getInstance().player != null) {
            SelvitecArcanaMod.proxy.openSettingsGUI(Minecraft.getInstance().level, Minecraft.getInstance().player.getUUID());
        }
        if (Keybinds.changeScrollCase != null && Keybinds.changeScrollCase.isDown() && !(Minecraft.getInstance().gui.screen() instanceof WheelGui)) {
            ItemStack stack = Minecraft.getInstance().player.getMainHandItem();
            if(stack.getItem() instanceof ScrollCase) {
                SelvitecArcanaMod.proxy.openWheelGUI(Minecraft.getInstance().level, stack);
            }
        }

        if (Keybinds.changeScrollCase != null && Keybinds.changeScrollCase.isDown() && !(Minecraft.getInstance().gui.screen() instanceof ReplicaGui)) {
            ItemStack stack = Minecraft.getInstance().player.getMainHandItem();
            // The Replica wheel opens only when the player is neither using a Replica nor
            // blocking; the ability check further down needs the opposite, so one key serves both.
            if(stack.getItem() instanceof Replica && !(Minecraft.getInstance().player.getUseItem().getItem() instanceof Replica) && !Minecraft.getInstance().player.isBlocking()) {
                SelvitecArcanaMod.proxy.openReplicaWheelGUI(Minecraft.getInstance().level, stack);
            }
        }

        // Sends on release: the key must be up after at least one counted press, the player needs
        // the effect without its cooldown, and a first target must be selected.
        if(Keybinds.selectiveDisplacement != null && !Keybinds.selectiveDisplacement.isDown() && RenderSelectedEntity.selectionKeyPress > 0 && EffectUtil.hasBuff(Minecraft.getInstance().player, ModEffects.SELECTIVE_DISPLACEMENT.getDelegate()) && !EffectUtil.hasBuff(Minecraft.getInstance().player, ModEffects.SELECTIVE_DISPLACEMENT_COOLDOWN.getDelegate()) && RenderSelectedEntity.currentSelected != null) {
            int id1 = RenderSelectedEntity.currentSelected.getId();
            int id2;
            // With no second target, both ids are the first target's id.
            if(RenderSelectedEntity.secondSelected != null) id2 = RenderSelectedEntity.secondSelected.getId();
            else id2 = id1;
            PacketHandler.sendToServer(new SelectiveDisplacementPacket(id1, id2));
            // Clearing the selection after sending keeps the next call from sending the same pair
            // again.
            RenderSelectedEntity.selectionKeyPress = 0;
            RenderSelectedEntity.currentSelected = null;
            RenderSelectedEntity.secondSelected = null;
        }

        if (Keybinds.changeScrollCase != null && Keybinds.changeScrollCase.isDown()) {
            ItemStack stack = Minecraft.getInstance().player.getMainHandItem();
            // While CM_COOLDOWN is active no ability is sent, and the remaining duration is shown
            // instead.
            if(!EffectUtil.hasBuff(Minecraft.getInstance().player, ModEffects.CM_COOLDOWN.getDelegate())) {
                if (stack.getItem() instanceof Kingsbrand) {
                    PacketHandler.sendToServer(new ItemAbilityPacket(ItemAbilityPacket.ABILITY.KINGSBRAND));
                }
                if (stack.getItem() instanceof Mistmother) {
                    PacketHandler.sendToServer(new ItemAbilityPacket(ItemAbilityPacket.ABILITY.MISTMOTHER));
                }
                // Replica's ability needs it to be the item in use and the player to be blocking.
                if (stack.getItem() instanceof Replica && Minecraft.getInstance().player.getUseItem().getItem() instanceof Replica && Minecraft.getInstance().player.isBlocking()) {
                    PacketHandler.sendToServer(new ItemAbilityPacket(ItemAbilityPacket.ABILITY.REPLICA));
                }
            }
            else {
                ItemAbilityPacket.cooldownMessage(Minecraft.getInstance().player, Minecraft.getInstance().player.getEffect(ModEffects.CM_COOLDOWN.getDelegate()).getDuration());
            }
        }
    }

    public static void sendDrawArcaneCirclePacket(){
        // Sends only while the player has the bleeding effect, identifying the action by the
        // keybind's name.
        if(Minecraft.getInstance().player != null &&  EffectUtil.hasBuff(Minecraft.getInstance().player, ModEffects.BLEEDING.getDelegate())) {
            PacketHandler.sendToServer(new KeyPressPacket(Keybinds.drawArcaneCircle.getName()));
        }
    }

    public static void sendMatchlockPitchPacket(boolean up) {
        if(Minecraft.getInstance().player != null && Minecraft.getInstance().player.getMainHandItem().getItem() instanceof Matchlock) {
            // Pitch changes reuse the beam packet with an empty list and a raise or lower angle
            // action.
            PacketHandler.sendToServer(new MatchlockBeamCreatePacket(new ArrayList<>(),
                    up ? MatchlockBeamCreatePacket.MatchlockFirePacket.RAISE_ANGLE : MatchlockBeamCreatePacket.MatchlockFirePacket.LOWER_ANGLE));
        }
    }
}
