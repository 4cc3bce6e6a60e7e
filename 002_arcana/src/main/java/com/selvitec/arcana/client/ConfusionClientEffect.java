/*
 * Reverses movement keys and drops jump for players under the confusion effect.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

public class ConfusionClientEffect {
    public static void confusionInputUpdate(Player living, ClientInput input) {
        if(EffectUtil.hasBuff(living, ModEffects.CONFUSION.getDelegate())) {
            boolean r = input.keyPresses.right();
            boolean l = input.keyPresses.left();
            boolean f = input.keyPresses.forward();
            boolean b = input.keyPresses.backward();
            // Input's order is forward, backward, left, right, jump, so forward and backward swap,
            // left and right swap, and jump becomes false; shift and sprint are kept.
            input.keyPresses = new Input(b, f, r, l, false, input.keyPresses.shift(), input.keyPresses.sprint());
        }
    }
}
