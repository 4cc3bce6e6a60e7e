/*
 * Carries item-use progress to item rendering code that cannot see the entity. During state
 * collection, living entity render states get a copy of the used item, hand and use ticks. Before
 * an item is drawn, one of the push methods places a context on a per-thread stack, and the item
 * code reads the top entry through getUseTicks or getDisplayContext. popContext must follow each
 * push so nested renders unwind in order. Reads return 0 or null when the stack is empty or its
 * top entry holds a different item.
 */
package com.selvitec.arcana.client;

import com.google.common.reflect.TypeToken;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class ItemUseRenderBridge {
    public static final RenderStateDataKey<ItemUseRenderData> ITEM_USE_RENDER_DATA = RenderStateDataKey.create(
        () -> Identifier.fromNamespaceAndPath("selvitec", "item_use_render_data").toString()
    );
    /**
     * A per-thread stack, so nested item renders each see their own entry; the ThreadLocal is
     * cleared once the stack empties.
     */
    private static final ThreadLocal<Deque<ActiveItemRenderContext>> ACTIVE_CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

    private ItemUseRenderBridge() {
    }

    public static void registerRenderState(RegisterRenderStateModifiersEvent event) {
        event.registerEntityModifier(new TypeToken<LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?>>() {}, ItemUseRenderBridge::collectRenderState);
    }

    /**
     * Writing null when the entity is not using an item clears data left from an earlier frame;
     * the used stack is copied so later changes to the entity's item do not alter the stored
     * state.
     */
    private static void collectRenderState(LivingEntity entity, LivingEntityRenderState renderState) {
        if (!entity.isUsingItem()) {
            renderState.setData(ITEM_USE_RENDER_DATA, null);
            return;
        }

        renderState.setData(
            ITEM_USE_RENDER_DATA,
            new ItemUseRenderData(entity.getUseItem().copy(), entity.getUsedItemHand(), entity.getTicksUsingItem())
        );
    }

    /**
     * Uses the entity's use ticks when it is using an item that matches the rendered stack,
     * without checking which hand, otherwise 0.
     */
    public static void pushFirstPersonContext(LivingEntity entity, ItemStack renderedStack, ItemDisplayContext displayContext) {
        float useTicks = entity.isUsingItem() && matchesRenderedItem(entity.getUseItem(), renderedStack)
            ? entity.getTicksUsingItem()
            : 0.0F;
        pushContext(renderedStack, displayContext, useTicks);
    }

    /**
     * Only third-person hand contexts push anything. The arm maps to a hand through the main arm,
     * so for a left-handed entity the left arm is the main hand, and ticks count only when that
     * hand is the one in use.
     */
    public static void pushThirdPersonModelContext(LivingEntity entity, ItemStack renderedStack, ItemDisplayContext displayContext) {
        HumanoidArm arm = switch (displayContext) {
            case THIRD_PERSON_RIGHT_HAND -> HumanoidArm.RIGHT;
            case THIRD_PERSON_LEFT_HAND -> HumanoidArm.LEFT;
            default -> null;
        };

        if (arm != null) {
            InteractionHand renderedHand = arm == entity.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            float useTicks = entity.isUsingItem()
                && entity.getUsedItemHand() == renderedHand
                && matchesRenderedItem(entity.getUseItem(), renderedStack)
                ? entity.getTicksUsingItem()
                : 0.0F;
            pushContext(renderedStack, displayContext, useTicks);
        }
    }

    /**
     * Takes the render state's own per-arm ticks first and falls back to the collected
     * ItemUseRenderData only when those are 0 or less, then pushes with that arm's third-person
     * display context.
     */
    public static void pushThirdPersonContext(ArmedEntityRenderState renderState, HumanoidArm arm, ItemStack renderedStack) {
        float useTicks = renderState.ticksUsingItem(arm);
        if (useTicks <= 0.0F) {
            ItemUseRenderData data = renderState.getData(ITEM_USE_RENDER_DATA);
            if (data != null && data.matches(renderedStack, renderState.mainArm, arm)) {
                useTicks = data.useTicks();
            }
        }

        ItemDisplayContext displayContext = arm == HumanoidArm.RIGHT
            ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
            : ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        pushContext(renderedStack, displayContext, useTicks);
    }

    private static void pushContext(ItemStack renderedStack, ItemDisplayContext displayContext, float useTicks) {
        Deque<ActiveItemRenderContext> contexts = ACTIVE_CONTEXT.get();
        contexts.push(new ActiveItemRenderContext(renderedStack.copy(), displayContext, useTicks));
    }

    /**
     * Popping an empty stack is ignored.
     */
    public static void popContext() {
        Deque<ActiveItemRenderContext> contexts = ACTIVE_CONTEXT.get();
        if (!contexts.isEmpty()) {
            contexts.pop();
        }
        if (contexts.isEmpty()) {
            ACTIVE_CONTEXT.remove();
        }
    }

    public static float getUseTicks(ItemStack renderedStack) {
        ActiveItemRenderContext context = peek();
        return context != null && matchesRenderedItem(context.renderedStack(), renderedStack) ? context.useTicks() : 0.0F;
    }

    public static @Nullable ItemDisplayContext getDisplayContext(ItemStack renderedStack) {
        ActiveItemRenderContext context = peek();
        return context != null && matchesRenderedItem(context.renderedStack(), renderedStack) ? context.displayContext() : null;
    }

    private static @Nullable ActiveItemRenderContext peek() {
        Deque<ActiveItemRenderContext> contexts = ACTIVE_CONTEXT.get();
        return contexts.isEmpty() ? null : contexts.peek();
    }

    /**
     * Exact stack equality or just the same item type, so a stack whose count or components
     * changed still matches.
     */
    private static boolean matchesRenderedItem(ItemStack left, ItemStack right) {
        return ItemStack.matches(left, right) || left.getItem() == right.getItem();
    }

    private record ActiveItemRenderContext(ItemStack renderedStack, ItemDisplayContext displayContext, float useTicks) {
    }

    public record ItemUseRenderData(ItemStack itemStack, InteractionHand usedHand, float useTicks) {
        /**
         * Matches when the item agrees and the rendered arm resolves to the used hand; with main
         * arm LEFT and rendered arm LEFT the hand is MAIN_HAND, so data with usedHand MAIN_HAND
         * matches.
         */
        public boolean matches(ItemStack renderedStack, HumanoidArm mainArm, HumanoidArm renderedArm) {
            if (!ItemUseRenderBridge.matchesRenderedItem(this.itemStack, renderedStack)) {
                return false;
            }

            InteractionHand renderedHand = renderedArm == mainArm ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            return this.usedHand == renderedHand;
        }
    }
}
