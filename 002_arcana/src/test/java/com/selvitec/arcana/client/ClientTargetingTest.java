/*
 * Tests that drive the client and the server together through Launcher ticks, each one starting
 * from a zombie spawned straight ahead of the player. The cases cover a used matchlock locking on
 * and firing, the selective-displacement key being pressed and released, and proximity keys
 * striking on a left click into the air. Client actions go through the shared Minecraft instance
 * or the event bus. Each test then reads its result from the server level or the server's player
 * after a tick or two.
 */
package com.selvitec.arcana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.potion.ModEffects;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Picking entities in front of the player on the client and acting on them through the server.
 */
class ClientTargetingTest extends SpellKit {

    /**
     * Shared by every test. MC.player is the client's copy of the player, while Launcher.player()
     * is the server's, which is why some steps are done on both.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    /** A zombie straight ahead of the player, who looks along +z. */
    private static LivingEntity zombieAhead(double distance) {
        // Using the player's own x and y puts the zombie on the look line along +z. The tick lets
        // the new entity exist on both sides before anything tries to pick it.
        LivingEntity target = spawn(EntityTypes.ZOMBIE, Launcher.player().getX(), Launcher.player().getY(), Launcher.player().getZ() + distance);
        Launcher.tick(1);
        return target;
    }

    @Test
    void aUsedMatchlockLocksOnAndFiresOnTheLeftButton() {
        LivingEntity zombie = zombieAhead(10);
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.matchlock.get()));
        Launcher.tick(1);
        // Use is started on the client copy and on the server copy, so each side sees the
        // matchlock in use.
        MC.player.startUsingItem(InteractionHand.MAIN_HAND);
        Launcher.player().startUsingItem(InteractionHand.MAIN_HAND);
        // Two ticks give the lock-on time to reach the server and for its beam to be spawned.
        Launcher.tick(2);
        // The client keeps its locked-on targets in this collection.
        assertTrue(MatchlockClientEffect.targets.contains(zombie));
        // Locking on asked the server for a beam on the target.
        assertFalse(Launcher.level().getEntitiesOfClass(GunBeamProjectileEntity.class, Launcher.player().getBoundingBox().inflate(8)).isEmpty());
        // The left button fires instead of attacking.
        assertTrue(NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1)));
        // The beams are removed within 64 blocks so they do not stay in the world that later tests
        // share.
        Launcher.level().getEntitiesOfClass(GunBeamProjectileEntity.class, Launcher.player().getBoundingBox().inflate(64)).forEach(GunBeamProjectileEntity::discard);
    }

    @Test
    void selectiveDisplacementSwapsWithThePickOnRelease() {
        LivingEntity zombie = zombieAhead(6);
        Launcher.player().addEffect(new MobEffectInstance(ModEffects.SELECTIVE_DISPLACEMENT.getDelegate(), 200));
        // The key is held for two ticks and only then released. The swap is checked after the
        // release, not after the press.
        KeyMapping.set(Keybinds.selectiveDisplacement.key, true);
        Launcher.tick(2);
        KeyMapping.set(Keybinds.selectiveDisplacement.key, false);
        Launcher.tick(2);
        // Worked numbers: the zombie was spawned 6 blocks ahead, at z 6.5. After the swap the
        // player is at 6.5 and the zombie at the player's old z of 0.5.
        assertEquals(6.5, Launcher.player().getZ(), 0.01);
        assertEquals(0.5, zombie.getZ(), 0.01);
    }

    @Test
    void proximityKeysStrikeWhatTheyPointAtOnALeftClickInTheAir() {
        LivingEntity zombie = zombieAhead(8);
        float health = zombie.getHealth();
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.proximityProjectionKeys.get()));
        Launcher.tick(1);
        // This is the client's left click on empty air, posted straight onto the bus. The damage
        // is read after one more tick.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(MC.player));
        Launcher.tick(1);
        assertTrue(zombie.getHealth() < health);
    }
}
