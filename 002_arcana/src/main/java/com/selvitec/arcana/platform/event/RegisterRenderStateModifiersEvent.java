/*
 * Keeps entity render-state modifiers that are keyed by renderer class. The list is static, so
 * registrations from any instance of the event go into one shared list. The static apply later
 * runs every matching modifier against a renderer's entity and state, and any lets callers skip
 * that work when nothing has been registered.
 */
package com.selvitec.arcana.platform.event;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class RegisterRenderStateModifiersEvent extends Event {
    private record Modifier(Class<?> rendererType, BiConsumer<Entity, EntityRenderState> modifier) {}
    /**
     * Static and unsynchronized, and shared by every instance, so it grows with each registration
     * call.
     */
    private static final List<Modifier> MODIFIERS = new ArrayList<>();

    public <E extends Entity, S extends EntityRenderState> void registerEntityModifier(TypeToken<? extends EntityRenderer<? extends E, ? extends S>> rendererType, BiConsumer<E, S> modifier) {
        // The TypeToken is reduced to its raw class, which drops any generic arguments. The
        // unchecked cast widens the consumer so it can be stored.
        MODIFIERS.add(new Modifier(rendererType.getRawType(), (BiConsumer<Entity, EntityRenderState>) modifier));
    }

    public <E extends Entity, S extends EntityRenderState> void registerEntityModifier(Class<? extends EntityRenderer<? extends E, ? extends S>> rendererType, BiConsumer<E, S> modifier) {
        MODIFIERS.add(new Modifier(rendererType, (BiConsumer<Entity, EntityRenderState>) modifier));
    }

    /**
     * Walks the modifiers in registration order. A modifier runs when the renderer is an instance
     * of its class, and subclasses also match.
     */
    public static void apply(EntityRenderer<?, ?> renderer, Entity entity, EntityRenderState state) {
        for(Modifier m : MODIFIERS) {
            if (m.rendererType().isInstance(renderer)) {
                // The widened consumer can meet an entity or state of the wrong concrete type. A
                // ClassCastException skips that modifier, and the loop goes on to the next one.
                try { m.modifier().accept(entity, state); } catch(ClassCastException ignored) {}
            }
        }
    }

    public static boolean any() { return !MODIFIERS.isEmpty(); }
}
