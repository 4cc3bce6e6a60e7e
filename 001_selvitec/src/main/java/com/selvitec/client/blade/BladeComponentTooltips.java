/*
 * Registers a tooltip callback that runs for every item stack. It first appends special-effect
 * lines when the stack is a blade. Then, when the stack is an anvil-recipe material, it appends
 * one line per requirement. Each requirement is checked against the item in slot 0 of the local
 * player's open anvil menu. With no anvil open, that item is the empty stack, so every check that
 * needs a blade state fails. requirement() turns met lines green, while appendSpecialEffects
 * colours only the level number of each effect.
 */
package com.selvitec.client.blade;

import com.selvitec.blade.effect.SpecialEffects;
import com.selvitec.blade.event.AnvilCraftingRecipe;
import com.selvitec.blade.state.BladeState;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Adds anvil-recipe requirement lines, shown green when satisfied. Player-context is
 * available here so this can show live completion state.
 */
public final class BladeComponentTooltips {
    private BladeComponentTooltips() {
    }

    public static void register() {
        ItemTooltipCallback.EVENT.register(BladeComponentTooltips::onTooltip);
    }

    static void onTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag flag, List<Component> tooltip) {
        // Effect lines are added before the recipe lookup, so blades that are not materials still
        // get them.
        appendSpecialEffects(stack, tooltip);
        AnvilCraftingRecipe recipe = AnvilCraftingRecipe.getRecipe(stack);
        if (recipe == null) return;

        // The player is null when no local player exists, and blade stays ItemStack.EMPTY unless
        // an anvil menu is open.
        LocalPlayer player = Minecraft.getInstance().player;
        ItemStack blade = ItemStack.EMPTY;
        boolean hasAnvil = false;

        if (player != null && player.containerMenu instanceof AnvilMenu) {
            hasAnvil = true;
            blade = player.containerMenu.getSlot(0).getItem();
        }

        tooltip.add(Component.translatable("selvitec.tooltip.material")
                .withStyle(ChatFormatting.DARK_AQUA));

        tooltip.add(requirement("selvitec.tooltip.material.requiredobjects.anvil", hasAnvil));
        // This line is met only when the slot-0 item resolves, through descriptionId, to the exact
        // key the recipe names.
        tooltip.add(requirement(recipe.translationKey(), recipe.translationKey().equals(descriptionId(blade))));

        // A kill count or refine of zero or less adds no line. A positive one is met when the
        // blade's value is at least the required one, for example 10 required against 12 held.
        if (0 < recipe.killcount()) {
            tooltip.add(requirement("selvitec.tooltip.material.killcount",
                    BladeState.has(blade) && recipe.killcount() <= BladeState.of(blade).getKillCount(), recipe.killcount()));
        }
        if (0 < recipe.refine()) {
            tooltip.add(requirement("selvitec.tooltip.material.refine",
                    BladeState.has(blade) && recipe.refine() <= BladeState.of(blade).getRefine(), recipe.refine()));
        }
        if (recipe.broken()) {
            tooltip.add(requirement("selvitec.tooltip.material.broken",
                    BladeState.has(blade) && BladeState.of(blade).isBroken()));
        }
        if (recipe.noScabbard()) {
            tooltip.add(requirement("selvitec.tooltip.material.noscabbard",
                    BladeState.has(blade) && BladeState.of(blade).isNoScabbard()));
        }

        // This line appears only when the material lists at least one required enchantment.
        ItemEnchantments enchantments = AnvilCraftingRecipe.requiredEnchantments(stack);
        if (0 < enchantments.size()) {
            tooltip.add(requirement("selvitec.tooltip.material.enchantments",
                    checkEnchantments(enchantments, blade), recipe.level()));
        }

        if (0 < recipe.level()) {
            // With no local player, the level requirement is shown as unmet.
            tooltip.add(requirement("selvitec.tooltip.material.level",
                    player != null && recipe.level() <= player.experienceLevel, recipe.level()));
        }
    }

    /**
     * Every required enchantment must be present on the blade at that level or higher. For
     * example, a requirement of level 3 against a blade level of 2 returns false at the first such
     * entry. An empty or unenchanted blade fails before the loop.
     */
    private static boolean checkEnchantments(ItemEnchantments requirements, ItemStack blade) {
        if (blade.isEmpty()) return false;
        if (!blade.isEnchanted()) return false;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : requirements.entrySet()) {
            if (entry.getIntValue() > EnchantmentHelper.getItemEnchantmentLevel(entry.getKey(), blade)) {
                return false;
            }
        }
        return true;
    }

    /** The blade's own translation key when it has one, otherwise the item's description id. */
    private static String descriptionId(ItemStack stack) {
        // An empty blade key falls through to the item's own description id.
        if (BladeState.has(stack)) {
            String key = BladeState.of(stack).getTranslationKey();
            if (!key.isEmpty()) return key;
        }
        return stack.getItem().getDescriptionId();
    }

    /**
     * Lists the blade's special effects with their required level, shown red when the effect
     * is effective for the local player.
     */
    static void appendSpecialEffects(ItemStack stack, List<Component> tooltip) {
        // Non-blades and a missing local player add nothing, and effect ids that byId cannot
        // resolve are skipped.
        if (!BladeState.has(stack)) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        for (String id : BladeState.of(stack).getEffects()) {
            SpecialEffects effect = SpecialEffects.byId(id);
            if (effect == null) continue;
            tooltip.add(Component.translatable("selvitec.tooltip.special_effect",
                    Component.translatable(effect.nameKey()),
                    Component.literal(String.valueOf(effect.requestLevel))
                            .withStyle(effect.isEffective(player) ? ChatFormatting.RED
                                    : ChatFormatting.DARK_GRAY))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * The args fill the translation's placeholders. A met line is wrapped in an empty parent
     * styled green, and an unmet line keeps its default style.
     */
    static Component requirement(String key, boolean check, Object... args) {
        Component tc = Component.translatable(key, args);
        if (check) {
            tc = Component.empty().append(tc).withStyle(ChatFormatting.GREEN);
        }
        return tc;
    }
}
