/*
 * Replaces the anvil's result with blade work when either handler produces an outcome. At the head
 * of createResult, RefineHandler is tried first and AnvilCrafting second. A non-null outcome sets
 * the result slot, the level cost and the material count, then cancels the vanilla calculation.
 * Null from both leaves vanilla as it was. When a result is taken, both handlers are told on the
 * server before the inputs are consumed.
 */
package com.selvitec.mixin;

import com.selvitec.blade.event.AnvilCrafting;
import com.selvitec.blade.event.RefineHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The blade's anvil work: a refine with souls, else a reforge by the material's recipe, in place of the vanilla result. */
@Mixin(AnvilMenu.class)
abstract class AnvilMenuMixin extends ItemCombinerMenu {
    @Shadow @Final private DataSlot cost;
    /**
     * Vanilla's onTake reads this to decide how much of the right-hand stack to use up.
     */
    @Shadow private int repairItemCountCost;

    /**
     * Exists only to satisfy the superclass constructor. It is not added to AnvilMenu.
     */
    private AnvilMenuMixin(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(type, containerId, inventory, access, 2);
    }

    @Inject(method = "createResult()V", at = @At("HEAD"), cancellable = true)
    private void selvitec$bladeResult(CallbackInfo ci) {
        ItemStack left = inputSlots.getItem(0), right = inputSlots.getItem(1);
        AnvilCrafting.Outcome outcome = RefineHandler.update(left, right, player);
        // AnvilCrafting is asked only when the refine gave nothing, so a refine takes precedence.
        if (outcome == null) outcome = AnvilCrafting.update(left, right, player.registryAccess());
        if (outcome == null) return;
        resultSlots.setItem(0, outcome.output());
        cost.set(outcome.cost());
        repairItemCountCost = outcome.materialCost();
        // Cancelling here skips vanilla's own result, cost and repair logic.
        ci.cancel();
    }

    /** Before the inputs are used up, so the criteria still see them. */
    @Inject(method = "onTake(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"))
    private void selvitec$bladeCriteria(Player taker, ItemStack output, CallbackInfo ci) {
        if (!(taker instanceof ServerPlayer player)) return;
        // Both handlers are called on every take, whichever of them produced the result, while the
        // inputs are still in their slots.
        RefineHandler.onRepair(player, inputSlots.getItem(0), inputSlots.getItem(1), output);
        AnvilCrafting.onRepair(player, inputSlots.getItem(0), inputSlots.getItem(1));
    }
}
