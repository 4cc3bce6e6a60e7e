/*
 * Checks the cragling's fissure attack and its slow death. The loop ticks until a fissure entity
 * and a fissure piece have each appeared in a box around the fight and the player is hurt. A
 * killing hit must then start the die ability, keep the cragling for a while, and leave one rod.
 */
package com.selvitec.creature.cragling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.effect.GroundFissureEntity;
import com.selvitec.creature.effect.GroundFissurePieceEntity;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The cragling: slams the ground to send a fissure at its foe, and leaves its rod when it crumbles. */
class CraglingTest {

    @Test
    void slamsAFissureThatRunsAtThePlayerThenCrumblesSlowlyAndDropsItsRod() {
        ServerPlayer player = CreatureTests.playerAt(3100.5, 0, 3100.5);
        CraglingEntity cragling = CreatureTests.spawn(SelvitecCreatures.CRAGLING, 3106.5, 0, 3100.5);
        // The box spans 3090 to 3112 in x and z and -2 to 4 in y, covering the player at 3100.5,
        // the cragling at 3106.5 and the ground between them.
        AABB around = new AABB(3090, -2, 3090, 3112, 4, 3112);
        boolean fissure = false, pieces = false;
        // The loop runs up to 400 ticks; each flag is only ever turned on, so a fissure or piece
        // seen once stays counted after it is gone.
        for (int i = 0; i < 400 && !(fissure && pieces && player.getHealth() < player.getMaxHealth()); i++) {
            Launcher.tick(1);
            fissure |= !CreatureTests.level().getEntitiesOfClass(GroundFissureEntity.class, around).isEmpty();
            pieces |= !CreatureTests.level().getEntitiesOfClass(GroundFissurePieceEntity.class, around).isEmpty();
        }
        assertTrue(fissure && pieces, "its slam sends a fissure that leaves cracks behind");
        assertTrue(player.getHealth() < player.getMaxHealth());

        // Cleared so the 100-point hit lands even right after the earlier fighting.
        cragling.invulnerableTime = 0;
        cragling.hurtServer(CreatureTests.level(), player.damageSources().playerAttack(player), 100);
        // The die ability is active as soon as hurtServer returns.
        assertEquals(CraglingEntity.DIE_ABILITY, cragling.getActiveAbilityType());
        // It is still present 20 ticks later and removed by 35, with one rod within 4 blocks.
        Launcher.tick(20);
        assertFalse(cragling.isRemoved(), "it crumbles for the length of its death");
        Launcher.tick(15);
        assertTrue(cragling.isRemoved());
        assertEquals(1, CreatureTests.dropped(cragling, 4, SelvitecItems.CRAGLING_ROD).size());
    }
}
