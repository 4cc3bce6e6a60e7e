/*
 * Drives melee weapons in two ways: by sending MeleeAttackRequestPayload from the client, and
 * through the client's own attack on an entity. Tick counts then check the hit delay, damage as
 * player base plus weapon times the swing's factor, knockback and wear. They also check that draw
 * time and cooldown block swings, that the server drops targets out of reach, and that the right
 * swing's ray hits only the nearest target.
 */
package com.selvitec.ultrafast.item.melee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.ultrafast.PlayerWorld;
import com.selvitec.ultrafast.item.UltraFastItems;
import com.selvitec.ultrafast.network.MeleeAttackRequestPayload;


import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class MeleeTest extends PlayerWorld {

    private static void requestLeft(int... ids) {
        // The entity ids are boxed into a list for the payload, and one tick lets the server
        // receive it.
        ClientPlayNetworking.send(new MeleeAttackRequestPayload(MeleeAction.LEFT, 1, java.util.Arrays.stream(ids).boxed().toList()));
        Launcher.tick(1);
    }

    @Test
    void aLeftAttackRequestHitsAfterItsDelayWithFactoredDamageKnockbackAndWear() {
        ItemStack blade = hold(UltraFastItems.COMBAT_BLADE, 1);
        Target target = target(0.5, 2.5, 180.0F);
        requestLeft(target.getId());
        // The request has arrived, but health is still the full 20 because the hit waits for its
        // delay.
        assertEquals(20.0F, target.getHealth(), "the hit waits for the delay");
        // Three more ticks pass the blade's delay: 20 - 7 = 13.
        Launcher.tick(3);
        // Player base 1 + blade 6, times factor 1.0.
        assertEquals(13.0F, target.getHealth());
        // The target stands at z 2.5, in front of the player who faces +z, so being pushed away
        // means moving along +z.
        assertTrue(target.getDeltaMovement().z > 0.2, "pushed away from the player");
        assertEquals(1, blade.getDamageValue());
    }

    @Test
    void anAttackOnAnEntityRunsTheLeftSwingThroughTheAttackCallback() {
        hold(UltraFastItems.IMPACT_CLUB, 1);
        Target target = target(0.5, 2.5, 180.0F);
        // Goes through the client's attack path instead of sending a payload, and the left swing
        // it triggers is expected to land within 6 ticks.
        client.gameMode.attack(client.player, target);
        Launcher.tick(6);
        // Player base 1 + club 8, times factor 1.25.
        assertEquals(20.0F - 11.25F, target.getHealth(), 1.0E-4);
    }

    @Test
    void aSwingBeforeTheDrawTimeOrInsideTheCooldownDoesNothing() {
        hold(UltraFastItems.SKIRMISH_KNIFE, 1);
        // Swapping from knife to blade starts the blade's draw time, so the request sent 2 ticks
        // later falls inside it and is dropped.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(UltraFastItems.COMBAT_BLADE));
        Target target = target(0.5, 2.5, 180.0F);
        Launcher.tick(2);
        requestLeft(target.getId());
        Launcher.tick(4);
        assertEquals(20.0F, target.getHealth(), "not drawn yet");
        Launcher.tick(10);
        // Two requests on consecutive ticks: the first hits for 7, and the second lands inside the
        // cooldown, leaving 13.
        requestLeft(target.getId());
        requestLeft(target.getId());
        Launcher.tick(30);
        assertEquals(13.0F, target.getHealth(), "one hit, the second request fell in the cooldown");
    }

    @Test
    void theServerDropsTargetsBeyondReachAndAMissCostsNoWear() {
        ItemStack blade = hold(UltraFastItems.COMBAT_BLADE, 1);
        // At z 6.5 the target is 6 blocks from the player at z 0.5, beyond reach, so the server
        // drops it and the blade takes no wear.
        Target far = target(0.5, 6.5, 180.0F);
        requestLeft(far.getId());
        Launcher.tick(5);
        assertEquals(20.0F, far.getHealth());
        assertEquals(0, blade.getDamageValue());
    }

    @Test
    void theRightSwingHitsOnlyTheNearestOnItsRayAndOnlyWhereTheSpecHasOne() {
        hold(UltraFastItems.COMBAT_BLADE, 1);
        Target near = target(0.5, 2.0, 180.0F);
        // Both targets stand on the player's line of sight, the near one at 1.5 blocks and the
        // other 1.5 blocks behind it.
        Target behind = target(0.5, 3.5, 180.0F);
        // Aim at the targets' middle, so the ray meets both boxes.
        player.setXRot(15.0F);
        use();
        Launcher.tick(7);
        // Player base 1 + blade 6, times factor 1.5.
        assertEquals(20.0F - 10.5F, near.getHealth(), 1.0E-4);
        // Only the nearest box on the ray takes the hit, so the one behind keeps its full 20.
        assertEquals(20.0F, behind.getHealth());
        // The impact club's spec has no right swing, so use returns PASS.
        hold(UltraFastItems.IMPACT_CLUB, 1);
        assertEquals(InteractionResult.PASS,
                use());
    }
}
