/*
 * Provides the scroll case screen's menu: three case slots that only take spell scrolls, followed
 * by 27 main-inventory and 9 hotbar player slots. Case slots read through an ItemAccessItemHandler
 * over the case stack, and their writes go through an index modifier that rewrites the stack's
 * CONTAINER component. Menu slot indices are 0-2 for the case and 3-38 for the player.
 * quickMoveStack and broadcastChanges save the case state to the stack before doing their normal
 * work.
 */
package com.selvitec.arcana.containers;

import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.platform.transfer.IndexModifier;
import com.selvitec.arcana.platform.transfer.access.ItemAccess;
import com.selvitec.arcana.platform.transfer.item.ItemAccessItemHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.selvitec.arcana.platform.transfer.item.ResourceHandlerSlot;
import com.selvitec.arcana.util.Utils;

import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public class ScrollCaseInventory extends AbstractContainerMenu {

    /**
     * Client-side constructor: it uses the main-hand stack if it is a ScrollCase and the off-hand
     * stack otherwise, and passes a null handler so one is built from that stack.
     */
    public ScrollCaseInventory(int windowId, Container inv, FriendlyByteBuf data) {
        this(windowId, null, inv, Minecraft.getInstance().player.getMainHandItem().getItem() instanceof ScrollCase ? Minecraft.getInstance().player.getMainHandItem() : Minecraft.getInstance().player.getOffhandItem());
    }
    ItemAccessItemHandler codeInventory;
    Container playerInventory;
    ItemStack mcode;
    public ScrollCaseInventory(int windowId, ItemAccessItemHandler iteminfo, Container iinv, ItemStack stack)
    {
        super(ModContainers.SCROLL_CASE.get(), windowId);
        // Without a supplied handler, a three-slot handler is created over the stack's CONTAINER
        // component.
        this.codeInventory = iteminfo == null ? new ItemAccessItemHandler(ItemAccess.forStack(stack), DataComponents.CONTAINER, 3) : iteminfo;
        this.playerInventory = iinv;
        this.mcode = stack;

        //mcode slots
        this.addSlot(new ResourceHandlerSlot(codeInventory, itemstackIndexModifier(stack), 0, 44, 20){
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof SpellScroll && !hasItem();
            }
        });
        this.addSlot(new ResourceHandlerSlot(codeInventory, itemstackIndexModifier(stack), 1, 80, 20){
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof SpellScroll && !hasItem();
            }
        });
        this.addSlot(new ResourceHandlerSlot(codeInventory, itemstackIndexModifier(stack), 2, 116, 20){
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof SpellScroll && !hasItem();
            }
        });

        //player inventory slots
        for(int y = 0; y < 3; ++y) {
            for(int x = 0; x < 9; ++x) {
                // Main inventory rows use indices 9-35; for example, y=1 and x=2 gives index 20,
                // drawn at (44, 69).
                this.addSlot(new Slot(iinv, x + y * 9 + 9, 8 + x * 18, y * 18 + 51));
            }
        }

        for(int x = 0; x < 9; ++x) {
            // Hotbar indices 0-8 form the bottom row at y 109.
            this.addSlot(new Slot(iinv, x, 8 + x * 18, 109));
        }
    }

    /**
     * Copies the case contents into a list of at least 256 entries so any index below that can be
     * set, replaces one entry, and stores the list back on the same stack captured when the menu
     * was built.
     */
    private static IndexModifier<ItemResource> itemstackIndexModifier(ItemStack stack){
        return (index, resource, amount) -> {
            ItemContainerContents content = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            NonNullList<ItemStack> stackArr = NonNullList.withSize(Math.max(content.size(), 256), ItemStack.EMPTY);
            content.copyInto(stackArr);
            stackArr.set(index, resource.toStack(amount));
            stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stackArr));
        };
    }

    @Override
    public boolean stillValid(Player playerIn) {
        // The menu stays open while either hand holds any ScrollCase, not necessarily the stack
        // this menu was opened with.
        return playerIn != null && (!playerIn.getMainHandItem().isEmpty() && playerIn.getMainHandItem().getItem() instanceof ScrollCase || (!playerIn.getOffhandItem().isEmpty() && playerIn.getOffhandItem().getItem() instanceof ScrollCase));
    }

    public ItemStack quickMoveStack(Player playerIn, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        //save the case contents to the stack and sync it before moving items
        if(!playerIn.level().isClientSide() && !mcode.isEmpty() && mcode.getItem() instanceof ScrollCase){
            ScrollCaseItemAccessItemHandler inv = Utils.getMCInventory(mcode);
            if(inv != null){
                ((ScrollCase) mcode.getItem()).saveCapabilityToStack(mcode);
            }
            ScrollCase.triggerUpdate((ServerPlayer) playerIn, mcode);
        }

        //main logic
        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            result = slotStack.copy();
            // A stack in a case slot moves into player slots 3 to the end, filling from the end
            // first, so the hotbar is tried before the main rows; any other stack tries case slots
            // 0-2.
            if (index < 3) {
                if (!this.moveItemStackTo(slotStack, 3, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(slotStack, 0, 3, false)) {
                return ItemStack.EMPTY;
            }

            // An emptied source slot is cleared; a partly moved one is marked changed so the new
            // count is synced.
            if (slotStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        // Returns a copy of the stack as it was before the move, or EMPTY when nothing was in the
        // slot or nothing could move.
        return result;
    }

    @Override
    public void broadcastChanges(){
        // Saves the case state onto the stack before the superclass sends slot changes to clients.
        if(!mcode.isEmpty() && mcode.getItem() instanceof ScrollCase){
            ScrollCaseItemAccessItemHandler inv = Utils.getMCInventory(mcode);
            if(inv != null){
                ((ScrollCase) mcode.getItem()).saveCapabilityToStack(mcode);
            }
        }

        super.broadcastChanges();
    }
}
