/*
 * Goes through every criterion trigger registered in the game and picks out arcana's own. For
 * each, it looks up the advancement stored under the trigger's own id, fires the trigger for the
 * shared player and checks that the advancement is done. The earned criteria are revoked straight
 * away, because the player is shared by every test class.
 */
package com.selvitec.arcana.advancements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;

/** The advancements of data/selvitec/advancement: one for each arcana trigger, earned when it fires. */
class ArcanaAdvancementsTest extends SpellKit {

    @Test
    void eachTriggerEarnsTheAdvancementOfItsName() {
        var player = player();
        int triggers = 0;
        for (var trigger : BuiltInRegistries.TRIGGER_TYPES) {
            if (trigger instanceof ArcanaTrigger arcana) {
                // The trigger's registry key is also the advancement's id.
                var id = BuiltInRegistries.TRIGGER_TYPES.getKey(arcana);
                var holder = Launcher.server().getAdvancements().get(id);
                assertNotNull(holder, id + " has no advancement");
                var progress = player.getAdvancements().getOrStartProgress(holder);
                arcana.trigger(player);
                assertTrue(progress.isDone(), id + " is not earned");
                // Taken back, so that the tests of the acts see their own earning.
                progress.getCompletedCriteria().forEach(c -> player.getAdvancements().revoke(holder, c));
                triggers++;
            }
        }
        // Only arcana triggers are counted, so adding or removing one means changing this number.
        assertEquals(19, triggers);
    }
}
