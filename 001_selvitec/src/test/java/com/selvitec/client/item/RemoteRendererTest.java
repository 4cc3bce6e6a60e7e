/*
 * Bakes the Stellar Remote's special model renderer from its registered codec and checks its
 * argument and output before and after a star-skill effect reaches the holder's client. With no
 * effect, the argument's t is -1. After a shooting-star payload is sent to the holder and ten
 * ticks pass, t follows the effect's age and a submit gives five parts with vertices. FxManager is
 * cleared before the payload and again in finally, so no effect leaks into other tests.
 */
package com.selvitec.client.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.client.fx.FxManager;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.SelvitecNetwork;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.star.StarSkill;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The Stellar Remote's item model, idle and animated by its holder's latest star skill. */
class RemoteRendererTest extends Launched {

    @Test
    void theRemoteIsDrawnAndWakesForItsHoldersStarSkill() {
        // Looks up the type by RemoteRenderer.TYPE and parses an empty JSON object, so the
        // renderer is built from default fields; the cast sets its argument type to State.
        @SuppressWarnings("unchecked")
        SpecialModelRenderer<RemoteRenderer.State> remote = (SpecialModelRenderer<RemoteRenderer.State>) SpecialModelRenderers.ID_MAPPER
                .getValue(RemoteRenderer.TYPE).codec().parse(JsonOps.INSTANCE, new com.google.gson.JsonObject()).getOrThrow().bake(null);
        ItemStack stack = new ItemStack(SelvitecItems.STELLAR_REMOTE);
        FxManager.clear();
        assertEquals(-1, remote.extractArgument(stack).t(), "idle without a spell");

        // The holder is the caster, aiming 20 blocks along +Z from where they stand.
        SelvitecNetwork.sendToClient(player, new SpellFxPayload(SkillSet.indexOf(StarSkill.THE_SHOOTING_STAR), player.getId(),
                player.getX(), player.getY(), player.getZ(), player.getX(), player.getY(), player.getZ() + 20, 0, 1L, new int[0], 0));
        try {
            Launcher.tick(10);
            RemoteRenderer.State state = remote.extractArgument(stack);
            // Ten ticks give an age near 10; the window from 9 up to 12 allows for the tick on
            // which the payload lands.
            assertTrue(state.t() >= 9 && state.t() < 12, "the clock follows the spell's age: " + state.t());
            SubmitNodeStorage drawn = new SubmitNodeStorage();
            remote.submit(state, new PoseStack(), drawn, 0, 0, false, 0);
            assertEquals(5, drawn.submitCount(), "body, button, screen, cover and glow");
            assertTrue(drawn.vertexCount() > 0);
        } finally {
            FxManager.clear();
        }
    }
}
