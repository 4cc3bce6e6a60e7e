/*
 * Defines a scroll item that carries a ScrollArcana component recording who it is bound to, shows
 * that binding in its tooltip, and casts when released. Right-click starts a bow-style hold.
 * Releasing calls useAction, which on the server checks the binding, drains mana, then asks
 * shouldConsume, whose doSpell call performs the spell. Subclasses override getInitialManaCost and
 * doSpell; both default to nothing, so a plain scroll casts nothing and is never used up.
 */
package com.selvitec.arcana.item.spells;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.FaeEssence;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.Utils;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class SpellScroll extends ItemBase {

    public SpellScroll(String name) {
        // Both constructors attach a fresh ScrollArcana as the default component value, so new
        // stacks start with one.
        super(new Item.Properties().component(DataComponents.SCROLL_COMPONENT.get(), new ScrollArcana()));
    }
    public SpellScroll(Item.Properties prop){
        super(prop.component(DataComponents.SCROLL_COMPONENT.get(), new ScrollArcana()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext pContext, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag pTooltipFlag){
        super.appendHoverText(stack, pContext, display, tooltip, pTooltipFlag);
        Item item = stack.getItem();
        if (item instanceof SpellScroll && Utils.getScrollArcana(stack)!=null){
            ScrollArcana scrollArcana = Utils.getScrollArcana(stack);
            if (scrollArcana !=null){
                Optional<String> name = scrollArcana.getCasterName();
                // An arcana without a caster name shows the unknown-binding line instead of a
                // name.
                if(name.isPresent()){
                    tooltip.accept(Component.translatable("selvitec.arcana.tooltip.scroll_bound_to", name.get()));
                }
                else{
                    tooltip.accept(Component.translatable("selvitec.arcana.tooltip.scroll_bound_unknown"));
                }
            }

        }
    }

    @Override
    public InteractionResult use(Level worldIn, Player playerIn, InteractionHand handIn) {
        // Only starts the hold; nothing is cast until releaseUsing fires when the player lets go.
        playerIn.startUsingItem(handIn);
        return InteractionResult.SUCCESS;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity){
        // 72000 ticks is an hour at 20 ticks per second, so the hold practically never ends by
        // itself and the cast comes from releasing.
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack){
        return ItemUseAnimation.BOW;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level worldIn, LivingEntity entityLiving, int timeLeft) {
        useAction(stack, worldIn, entityLiving, true);
        return true;
    }

    public void useAction(ItemStack stack, Level worldIn, LivingEntity entityLiving, boolean consume){
        // Casting runs only on the server. The player passes if the scroll is unbound, bound to
        // them or to FaeEssence.faeID, or if they are in creative mode.
        if(!worldIn.isClientSide()) {
            int cost = this.getInitialManaCost();

            ScrollArcana scrollArcana = Utils.getScrollArcana(stack);
            if (entityLiving instanceof Player user && scrollArcana != null && (scrollArcana.getCasterUUID().isEmpty() || user.getUUID().equals(scrollArcana.getCasterUUID().get()) || scrollArcana.getCasterUUID().get().equals(FaeEssence.faeID) || user.isCreative())) {
                // The spell proceeds only when drainMana reports exactly the cost as drained.
                if(PlayerManaManager.drainMana(user, cost, false, false) == cost) {
                    if(shouldConsume((Player) entityLiving, scrollArcana, consume, stack)) stack.shrink(1);
                }
            }
        }
    }

    public boolean shouldConsume(Player user, ScrollArcana scrollArcana, boolean consume, ItemStack stack){
        // doSpell is evaluated first, so the spell runs even when consume is false or the player
        // is in creative; the other terms only decide whether one scroll is used up. Example: a
        // creative player with CREATIVE_MODE_SPELLS off casts successfully and keeps the stack.
        return (doSpell(user, scrollArcana, stack)
                && (!user.isCreative() || MTConfig.CREATIVE_MODE_SPELLS)
                && consume);
    }



    public int getInitialManaCost(){
        return 0;
    }

    public boolean doSpell(Player user, ScrollArcana arcana, ItemStack stack){

        return false;
    }

    /**
     * Returns true for a null arcana or user, a creative user, an unbound scroll, an all-zero
     * caster UUID or the fae ID; otherwise the user's UUID must equal the bound caster UUID.
     * BoundarySpellScroll uses this as its binding check.
     */
    public static boolean matchCaster(Player user, ScrollArcana arcana){
        if (arcana == null) return true;
        if(user == null || user.isCreative()) {
            return true;
        } else if(arcana.getCasterUUID().isEmpty()){
            return true;
        }else if(arcana.getCasterUUID().get().equals(new UUID(0, 0))){
            return true;
        }else if(arcana.getCasterUUID().get().equals(FaeEssence.faeID)){
            return true;
        }else{
            return user.getUUID().equals(arcana.getCasterUUID().get());
        }
    }
}
