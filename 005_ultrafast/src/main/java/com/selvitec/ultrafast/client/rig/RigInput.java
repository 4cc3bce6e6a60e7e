package com.selvitec.ultrafast.client.rig;

import com.selvitec.ultrafast.item.consumable.TimedUseItem;
import com.selvitec.ultrafast.item.melee.MeleeAction;
import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;
import com.selvitec.ultrafast.network.CancelTogglePayload;
import com.selvitec.ultrafast.network.MeleeAttackRequestPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;

// Client-side attack and toggle input for rigged items: local cooldown gating, target collection for melee requests, and rig animation triggers.
public final class RigInput {

    /**
     * An attack is allowed once the game time reaches the stored tick. For example, at tick 100
     * with a cooldown of 10, the next attack is possible at tick 110.
     */
    private static long nextLeft, nextRight; //? client-side attack cooldowns, in game ticks
    /**
     * Pre-incremented on send, so the first request carries 1.
     */
    private static int leftCount; //? sequence number sent with each left attack request

    private RigInput() {
    }

    /** Whether the player is currently using a timed item whose use is a toggle. */
    public static boolean toggling(LocalPlayer player) {
        return player != null && player.isUsingItem() && player.getUseItem().getItem() instanceof TimedUseItem item && item.spec().toggle();
    }

    /** While a toggled use is running, a use press stops it, tells the server to cancel, and swallows the remaining queued clicks. */
    public static void cancelToggleOnPress(Minecraft client) {
        LocalPlayer player = client.player;
        // consumeClick is reached only while toggling, so a press at any other time stays queued
        // for normal use handling.
        if (!toggling(player) || !client.options.keyUse.consumeClick()) return;
        player.stopUsingItem();
        ClientPlayNetworking.send(new CancelTogglePayload());
        // Drain every queued click so none of them starts a new use on a later tick.
        while (client.options.keyUse.consumeClick()) {
        }
        client.options.keyUse.setDown(false); //? release the key so the held state doesn't start a new use
    }

    /** Left attack: gated by cooldown, item use and rig readiness; collects targets locally, sends them to the server and plays the swing. */
    public static void attackLeft(Minecraft client, MeleeWeaponItem weapon) {
        LocalPlayer player = client.player;
        long time = client.level.getGameTime();
        // The cooldown is only set after every gate passes, so a blocked attempt does not delay
        // the next one.
        if (time < nextLeft || player.isUsingItem() || !RigController.attackReady()) return;
        nextLeft = time + weapon.spec().attackCooldown();
        List<LivingEntity> targets = MeleeWeaponItem.targets(client.level, player, weapon.spec().leftMaxAngle(), weapon.spec().leftRange(), weapon.spec().leftRay());
        List<Integer> ids = new ArrayList<>(targets.size());
        for (LivingEntity target : targets) ids.add(target.getId());
        // Target entity ids are sent even when the list is empty; the request still counts as an
        // attack.
        ClientPlayNetworking.send(new MeleeAttackRequestPayload(MeleeAction.LEFT, ++leftCount, ids));
        RigController.fire(RigMachine.IN_ATTACK_LEFT);
        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
    }

    /** Right attack: gated by cooldown and rig readiness, then plays the animation and swing. */
    public static void attackRight(MeleeWeaponItem weapon) {
        Minecraft client = Minecraft.getInstance();
        long time = client.level.getGameTime();
        // Unlike the left attack, this does not check item use and sends nothing to the server.
        if (time < nextRight || !RigController.attackReady()) return;
        nextRight = time + weapon.spec().rightCooldown();
        RigController.fire(RigMachine.IN_ATTACK_RIGHT);
        client.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
    }

    /** Whether the player holds a melee weapon in the main hand and is not a spectator. */
    public static boolean holdsMelee(LocalPlayer player) {
        ItemStack stack = player == null ? ItemStack.EMPTY : player.getMainHandItem();
        // A null player yields an empty stack that fails the instanceof test, so isSpectator is
        // never called on null.
        return stack.getItem() instanceof MeleeWeaponItem && !player.isSpectator();
    }
}
