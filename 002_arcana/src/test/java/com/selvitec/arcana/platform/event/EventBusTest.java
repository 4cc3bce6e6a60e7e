/*
 * Checks the event bus's dispatch rules, then the game path where a player's attack is posted as
 * an event that can be cancelled. The first test registers the Listeners methods, which each
 * append to the shared RAN list, so RAN is cleared before every post and then compared with the
 * expected order. The second spawns a skeleton and compares its health across two attacks, the
 * first made while the player has the BOUND effect and the second after the effect is removed.
 */
package com.selvitec.arcana.platform.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityTypes;

import org.junit.jupiter.api.Test;

/** The event bus and the relays that feed it from the game's callbacks. */
class EventBusTest extends SpellKit {

    /** Listeners in the order they ran. */
    static final List<String> RAN = new ArrayList<>();

    /**
     * The first test expects the order highest, normal, lowSeesCancel: low never runs because
     * normal cancels the event before the low listeners are reached.
     */
    static class Listeners {
        @SubscribeEvent(priority = EventPriority.LOW)
        public void low(AttackEntityEvent event) {
            RAN.add("low");
        }

        @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
        public void lowSeesCancel(AttackEntityEvent event) {
            RAN.add("lowSeesCancel");
        }

        @SubscribeEvent
        public void normal(Event event) {
            RAN.add("normal");
            // Cancelling here is what drops low while lowSeesCancel, which sets receiveCanceled,
            // still runs.
            event.setCanceled(true);
        }

        /**
         * Being static, this method is called through the instance registration as well as through
         * the Class registration, so it heads both expected lists.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void highest(AttackEntityEvent event) {
            RAN.add("highest");
        }
    }

    @Test
    void listenersRunByPriorityAndACancelStopsThoseNotAskingForIt() {
        IEventBus bus = new IEventBus();
        bus.register(new Listeners());
        RAN.clear();
        // For this event, which normal has cancelled, post returns true.
        assertTrue(bus.post(new AttackEntityEvent(Launcher.player(), Launcher.player())));
        assertEquals(List.of("highest", "normal", "lowSeesCancel"), RAN);
        // The Class form registers the static listeners only.
        IEventBus statics = new IEventBus();
        statics.register(Listeners.class);
        RAN.clear();
        statics.post(new AttackEntityEvent(Launcher.player(), Launcher.player()));
        assertEquals(List.of("highest"), RAN);
    }

    @Test
    void aCancelledGameEventStopsTheAttack() {
        var mc = Minecraft.getInstance();
        var mob = spawn(EntityTypes.SKELETON, 1.5, 0, 2.5);
        float health = mob.getHealth();
        // BOUND lasts 100 ticks on the player, which is long enough to cover the first attack.
        EffectUtil.buff(Launcher.player(), ModEffects.BOUND.getDelegate(), false, 100);
        Launcher.tick(1);
        mc.gameMode.attack(mc.player, mob);
        Launcher.tick(1);
        // Unchanged health shows the attack was stopped while the player was bound.
        assertEquals(health, mob.getHealth());
        Launcher.player().removeAllEffects();
        Launcher.tick(1);
        mc.gameMode.attack(mc.player, mob);
        Launcher.tick(1);
        assertTrue(mob.getHealth() < health);
        // The skeleton is removed so it does not stay in the level that later tests share.
        mob.discard();
    }
}
