/*
 * Checks that Arcana's client-side registrations work inside the running game. The test first
 * confirms registry-level wiring: every entity type in the "selvitec" namespace has a renderer,
 * the matchlock has its item extension, and the petal particle can be created. It then drives two
 * real draws. A placed arcane circle goes through its block entity renderer's create, extract and
 * submit steps, and a familiar goes through the entity render dispatcher's extract and submit.
 * Each draw passes only if the collecting SubmitNodeStorage ends up non-empty.
 */
package com.selvitec.arcana;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;
import com.selvitec.arcana.render.item.MagicalItemRender;
import com.selvitec.arcana.render.particle.ModParticles;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Arcana's client entry point as the game runs it after the main one: its renderers, item
 * extensions and particle providers are registered, and the game draws arcana's blocks and
 * entities through them.
 */
class ArcanaClientStartupTest extends SpellKit {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void clientRegistrationsAreLiveAndDraw() {
        Minecraft mc = Minecraft.getInstance();
        // The loop walks the whole entity registry and filters by namespace, so an entity type
        // added later is checked without editing the test, and a failure names the missing key.
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("selvitec")) {
                assertNotNull(EntityRendererRegistry.get(type), "renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
            }
        }
        assertInstanceOf(MagicalItemRender.class, IClientItemExtensions.of(ModItems.matchlock.get()));
        // The particle is created at x 0.5, y 65, z 0.5 with zero velocity; a non-null result
        // shows that a provider answers for the PETAL type.
        assertNotNull(mc.particleEngine.createParticle(ModParticles.PETAL.get(), 0.5, 65, 0.5, 0, 0, 0));

        // A placed arcane circle is drawn by its block entity renderer.
        var pos = Launcher.player().blockPosition().above(2);
        // Flag 3 is the usual update-neighbours-and-notify-clients combination; the block is
        // placed two blocks above the player so that a block entity exists at pos.
        Launcher.level().setBlock(pos, ModBlocks.arcane_circle.get().defaultBlockState(), 3);
        var blockEntity = Launcher.level().getBlockEntity(pos);
        // The dispatcher hands back a wildcard-typed renderer, so it is held raw; the method-level
        // suppression covers the unchecked calls below.
        BlockEntityRenderer renderer = mc.getBlockEntityRenderDispatcher().getRenderer(blockEntity);
        // The steps must run in the order create, extract, submit: submit reads only the state
        // object, and that object is filled by extractRenderState.
        var blockState = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, blockState, 0f, Vec3.ZERO, null);
        SubmitNodeStorage blockNodes = new SubmitNodeStorage();
        renderer.submit(blockState, new PoseStack(), blockNodes, new CameraRenderState());
        // Any vertex written to the storage counts as the circle having been drawn.
        assertTrue(blockNodes.vertexCount() > 0, "arcane circle drawn");

        // A familiar is drawn as a model by the entity render dispatcher.
        var familiar = ModEntities.FAMILIAR.get().create(Launcher.level(), EntitySpawnReason.COMMAND);
        familiar.setPos(Launcher.player().position());
        // The partial tick of 0 is the same value used for the block entity above.
        var entityState = mc.getEntityRenderDispatcher().extractEntity(familiar, 0f);
        SubmitNodeStorage entityNodes = new SubmitNodeStorage();
        mc.getEntityRenderDispatcher().submit(entityState, new CameraRenderState(), 0, 0, 0, new PoseStack(), entityNodes);
        // Entity draws are checked by submission count, unlike the block check above, which counts
        // vertices.
        assertTrue(entityNodes.submitCount() > 0, "familiar drawn");
    }
}
