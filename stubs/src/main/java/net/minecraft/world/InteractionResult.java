// Stand-in for Minecraft's InteractionResult: the outcome of using an item, block or entity.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Fail,
        InteractionResult.Pass, InteractionResult.TryEmptyHandInteraction {
    Success SUCCESS = new Success(SwingSource.CLIENT, null);
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER, null);
    Success CONSUME = new Success(SwingSource.NONE, null);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    /** The action happened; the held item may be replaced by another. */
    record Success(SwingSource swingSource, ItemStack heldItemTransformedTo) implements InteractionResult {
        public Success heldItemTransformedTo(ItemStack stack) {
            return new Success(swingSource, stack);
        }

        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    /** The action was refused. */
    record Fail() implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    /** Nothing happened; other handlers may act. */
    record Pass() implements InteractionResult {
    }

    /** Try the interaction again with an empty hand. */
    record TryEmptyHandInteraction() implements InteractionResult {
    }

    /** Which side swings the arm. */
    enum SwingSource {
        NONE, CLIENT, SERVER
    }
}
