package com.selvitec.arcana.render.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.arcane_circle.GateWeaponProjectileEntity;
import com.selvitec.arcana.render.particle.ModParticles;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

/**
 * Arcana's entities as the game draws them: model entities through their registered renderers,
 * the circles, beams and bolts in the level pass, where arcana draws them itself.
 */
class ArcanaEntityRenderersTest extends SpellKit {

    private static final Minecraft MC = Minecraft.getInstance();

    private static Entity spawn(EntityType<?> type) {
        return spawn(type, Launcher.player().getX() + 3, 1, Launcher.player().getZ() + 3);
    }

    private static int drawn(Entity entity) {
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        MC.getEntityRenderDispatcher().submit(MC.getEntityRenderDispatcher().extractEntity(entity, 0f), new CameraRenderState(), 0, 0, 0, new PoseStack(), nodes);
        entity.discard();
        return nodes.submitCount();
    }

    @Test
    void modelEntitiesAreDrawnByTheirRenderers() {
        // The venom's model is baked from the layer registered as selvitec:venom#main.
        assertTrue(drawn(spawn(ModEntities.VENOM.get())) > 0, "venom");
        assertTrue(drawn(spawn(ModEntities.ISLE_SPIRE.get())) > 0, "isle spire");
        assertTrue(drawn(spawn(ModEntities.WEAPON_PROJECTILE.get())) > 0, "weapon projectile");
        // A gate weapon carries its sword, drawn clipped from the sword's prepared item state.
        GateWeaponProjectileEntity gate = new GateWeaponProjectileEntity(Launcher.level());
        gate.setPos(Launcher.player().getX() + 3, 1, Launcher.player().getZ() + 3);
        Launcher.level().addFreshEntity(gate);
        assertTrue(drawn(gate) > 0, "gate weapon");
    }

    @Test
    void theLevelPassRunsOverEveryArcanaEntityAndParticle() {
        int without = levelFrame().submitCount();
        List<Entity> spawned = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("selvitec")) {
                spawned.add(spawn(type));
            }
        }
        MC.level.addParticle(ModParticles.RED_MAGIC.get(), 0.5, 2, 0.5, 0, 0, 0);
        MC.level.addParticle(ModParticles.YELLOW_LIGHTNING.get(), 0.5, 2, 0.5, 0, 0, 0);
        // The frame's level pass: arcana draws its circles, beams and particles after the sky,
        // the weather and the level, into the level renderer's buffers.
        assertTrue(levelFrame().submitCount() > without);
        spawned.forEach(Entity::discard);
    }
}
