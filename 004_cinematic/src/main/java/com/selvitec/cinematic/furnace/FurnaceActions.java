/*
 * Carries out a station click on a furnace on the server. handle drops the action unless it is a
 * click on zone 0 to 2 and a furnace still stands at the session's position. click then moves
 * items between that furnace slot and the stack carried on the player's inventory menu. Only when
 * click reports a change does handle mark the furnace changed, push the carried stack to the
 * client, broadcast the contents and send the counters. sendState can also be called on its own to
 * refresh the burn and cook counters.
 */
package com.selvitec.cinematic.furnace;

import com.selvitec.cinematic.net.FurnaceStatePayload;
import com.selvitec.cinematic.net.PacketDistributor;
import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.Sessions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

/**
 * Server side of the furnace station: a click on a zone works its slot the way a click on the
 * furnace window's slot would, with the stack the player carries.
 */
public final class FurnaceActions {
    /**
     * Slot index of the output; zones run from 0 to OUTPUT, so it also bounds the zones handle
     * accepts.
     */
    private static final int OUTPUT = 2;

    private FurnaceActions() {}

    public static void handle(ServerPlayer player, ServerLevel level, Sessions.Session session,
                              StationActionPayload action) {
        int zone = action.index();
        // Anything but a click, a zone outside 0 to 2, or a block that is no longer a furnace is
        // dropped with no reply.
        if (action.action() != StationActionPayload.Action.CLICK || zone < 0 || zone > OUTPUT
                || !(level.getBlockEntity(session.pos()) instanceof AbstractFurnaceBlockEntity furnace)) return;
        // A click that moved nothing returns false, so empty or refused clicks send no packets.
        if (!click(player, furnace, zone, action.button(), action.shift())) return;
        furnace.setChanged();
        // The carried stack lives on the player's inventory menu, so broadcasting that menu's
        // changes is what updates the cursor on the client.
        player.inventoryMenu.broadcastChanges();
        // broadcast also records the new fingerprint, so the next afterTick does not send the same
        // contents again.
        FurnaceWatch.broadcast(level, session.pos(), furnace);
        sendState(player, session);
    }

    private static boolean click(ServerPlayer player, AbstractFurnaceBlockEntity furnace, int zone, int button,
                                 boolean shift) {
        AbstractContainerMenu menu = player.inventoryMenu;
        ItemStack there = furnace.getItem(zone);
        ItemStack carried = menu.getCarried();
        if (shift || carried.isEmpty()) {
            if (there.isEmpty()) return false;
            // A plain right click takes the larger half: 5 items gives (5+1)/2 = 3, and 1 gives 1.
            // Shift or a left click takes the whole stack.
            int take = !shift && button == 1 ? (there.getCount() + 1) / 2 : there.getCount();
            ItemStack taken = furnace.removeItem(zone, take);
            // Taking smelted items pays out the experience the furnace has been holding.
            if (zone == OUTPUT) furnace.awardUsedRecipesAndPopExperience(player);
            // Shift sends the taken stack into the inventory instead of onto the cursor.
            if (shift) player.getInventory().placeItemBackInInventory(taken, Prediction.SERVER_ONLY);
            else menu.setCarried(taken);
            return true;
        }
        if (zone == OUTPUT) {
            // The output only gives: a matching cursor picks up what fits.
            if (there.isEmpty() || !ItemStack.isSameItemSameComponents(there, carried)) return false;
            // Only as many as fit on the cursor move. With 10 in the output and 60 carried of a
            // 64-stack item, 4 move and 6 stay behind.
            int move = Math.min(there.getCount(), carried.getMaxStackSize() - carried.getCount());
            if (move <= 0) return false;
            furnace.removeItem(zone, move);
            carried.grow(move);
            furnace.awardUsedRecipesAndPopExperience(player);
            return true;
        }
        // The furnace decides what each slot accepts; a refused stack leaves both the slot and the
        // cursor unchanged.
        if (!furnace.canPlaceItem(zone, carried)) return false;
        if (there.isEmpty() || ItemStack.isSameItemSameComponents(there, carried)) {
            // Room is capped by the smaller of the item's and the furnace's stack limits. With 40
            // in the slot of a 64-stack item, room is 24, and a right click still moves only 1.
            int room = Math.min(carried.getMaxStackSize(), furnace.getMaxStackSize()) - there.getCount();
            int move = Math.min(room, button == 1 ? 1 : carried.getCount());
            if (move <= 0) return false;
            // An empty slot gets a split-off stack, so the slot and the cursor never hold the same
            // ItemStack object.
            if (there.isEmpty()) furnace.setItem(zone, carried.split(move));
            else { there.grow(move); carried.shrink(move); }
        } else {
            // A different item swaps: the whole carried stack goes into the slot, and the slot's
            // stack goes onto the cursor.
            furnace.setItem(zone, carried);
            menu.setCarried(there);
        }
        // A cursor emptied by split or shrink is replaced by the EMPTY constant.
        if (carried.isEmpty()) menu.setCarried(ItemStack.EMPTY);
        return true;
    }

    /** The furnace's burn and cook counters, to the player working it. */
    public static void sendState(ServerPlayer player, Sessions.Session session) {
        // Reads the counters straight from the block entity; nothing is sent if the block at the
        // session's position is no longer a furnace.
        if (player.level().getBlockEntity(session.pos()) instanceof AbstractFurnaceBlockEntity furnace) {
            PacketDistributor.sendToPlayer(player, new FurnaceStatePayload(session.pos(), furnace.litTimeRemaining,
                    furnace.litTotalTime, furnace.cookingTimer, furnace.cookingTotalTime));
        }
    }
}
