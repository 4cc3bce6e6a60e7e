/*
 * A scroll that keeps one item stack in its stack holder component and works in two steps. While
 * the holder is empty, a cast memorizes a stack through ProjectionSpellEffect.memorize and writes
 * it into the scroll. Once a stack is stored, each cast calls ProjectionSpellEffect.projection
 * with it. The tooltip names the stored item.
 */
package com.selvitec.arcana.item.spells.projection;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.datacomponents.stackholder.StackHolderArcana;
import com.selvitec.arcana.effects.projection.ProjectionSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class ProjectionSpellScroll extends SpellScroll {
    public ProjectionSpellScroll() {
        // A new scroll starts with an empty StackHolderArcana, so its first cast goes to the
        // memorize branch.
        super(new Properties().component(DataComponents.STACK_HOLDERS_COMPONENT.get(), new StackHolderArcana()));
    }

    public static final String MEMORIZED_WEAPON = "selvitec_MEMORIZED_WEAPON";

    @Override
    public int getInitialManaCost() {
        return MTConfig.PROJECTION_MANA_COST;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext pContext, TooltipDisplay display, Consumer<Component> pTooltipAdder, TooltipFlag flagIn) {
        super.appendHoverText(stack, pContext, display, pTooltipAdder, flagIn);

        String name = "";
        Item scroll = stack.getItem();
        if(scroll instanceof ProjectionSpellScroll) {
            StackHolderArcana stackHolderArcana = Utils.getStackHolderArcana(stack);
            if(stackHolderArcana != null) {
                Optional<ItemStack> weapon = stackHolderArcana.getStack();
                // An absent or empty stored stack adds no tooltip line.
                if (weapon.isPresent() && !weapon.get().isEmpty()) {
                    Item weaponItem = weapon.get().getItem();

                    if (weapon.get().isEnchanted())
                        name += "Enchanted ";
                    // E.g. an enchanted diamond sword gives the green line "Enchanted Diamond
                    // Sword".
                    name += weaponItem.getName(weapon.get()).getString();
                    pTooltipAdder.accept(Component.literal(ChatFormatting.GREEN + name));
                }
            }
        }
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {

        StackHolderArcana arcana = Utils.getStackHolderArcana(scroll);
        Optional<ItemStack> weap = arcana.getStack();
        // Any stored stack other than air is projected, and the cast reports projection's result.
        if(!weap.isEmpty() && weap.get().getItem() != Items.AIR){
            return ProjectionSpellEffect.projection(user, weap.orElse(null));
        }

        ItemStack mem = ProjectionSpellEffect.memorize(user);

        // A null or empty result from memorize leaves the scroll unchanged.
        if(mem != null && !mem.isEmpty()) {
            user.sendOverlayMessage(Component.literal(ChatFormatting.RED + "Memorized!"));
            // The updated holder is written back onto the scroll stack, and the held item is then
            // refreshed for the user.
            arcana.setStack(mem);
            Utils.setStackHolderArcana(scroll, arcana);
            Utils.updateHeldItem(user);
        }

        // Reached on every memorize attempt, so the cast reports false whether or not a stack was
        // stored.
        return false;
    }
}
