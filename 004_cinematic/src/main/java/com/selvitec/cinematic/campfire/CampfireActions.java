/*
 * Handles a click on one of the campfire's four cooking spots during a station session. With an
 * item carried, one item of it goes into an empty spot if a campfire cooking recipe accepts it;
 * with nothing carried, the spot's item moves to the cursor. Any change then marks the campfire
 * changed, sends a block update and syncs the player's menu.
 */
package com.selvitec.cinematic.campfire;

import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.Sessions;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

public final class CampfireActions {
    public static final int SPOTS = 4;

    private CampfireActions() {}

    public static void handle(ServerPlayer player, ServerLevel level, Sessions.Session session,
                              StationActionPayload action) {
        int index = action.index();
        // Any action other than a click, or an index outside 0 to 3, is ignored without a reply.
        if (action.action() != StationActionPayload.Action.CLICK || index < 0 || index >= SPOTS) return;
        if (!(level.getBlockEntity(session.pos()) instanceof CampfireBlockEntity fire)) return;

        AbstractContainerMenu menu = player.inventoryMenu;
        ItemStack hand = menu.getCarried();
        ItemStack cooking = fire.getItems().get(index);
        if (!hand.isEmpty()) {
            Optional<RecipeHolder<CampfireCookingRecipe>> recipe = level.recipeAccess()
                .getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(hand), level);
            // Placing needs an empty spot and a matching recipe; returning here skips the updates
            // below.
            if (!cooking.isEmpty() || recipe.isEmpty()) return;

            // The new item starts from zero progress with the recipe's own cooking time.
            fire.cookingTime[index] = recipe.get().value().cookingTime();
            fire.cookingProgress[index] = 0;
            fire.getItems().set(index, hand.consumeAndReturn(1, player));
            level.gameEvent(GameEvent.BLOCK_CHANGE, session.pos(), GameEvent.Context.of(player, fire.getBlockState()));
            player.awardStat(Stats.INTERACT_WITH_CAMPFIRE);
        } else if (!cooking.isEmpty()) {
            // The slot is cleared and its progress reset, so a later item starts fresh.
            fire.getItems().set(index, ItemStack.EMPTY);
            fire.cookingProgress[index] = 0;
            menu.setCarried(cooking);
        } else {
            // Empty hand and empty spot: nothing changed, so nothing is sent.
            return;
        }

        fire.setChanged();
        BlockState state = fire.getBlockState();
        level.sendBlockUpdated(session.pos(), state, state, Block.UPDATE_ALL);
        // Pushes the changed carried stack to the client.
        menu.broadcastChanges();
    }
}
