/*
 * Gives items a limited number of strengthened uses, stored in a strengthening data component.
 * While uses remain, the item is unbreakable and mines faster, player melee hits with it deal
 * extra damage, and it can harvest blocks one tier above its tool material. Uses are spent by
 * melee hits, by damage taken while worn as armor, and by breaking blocks with a non-tool item.
 * When uses run out, the item's earlier unbreakable state is restored and the component is
 * removed. setStrengthened records that earlier state, so it must run before any clearing.
 */
package com.selvitec.arcana.effects.projection;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.strengthening.StrengtheningArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.platform.event.BreakBlockEvent;
import com.selvitec.arcana.platform.event.LivingEntityUseItemEvent;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.platform.event.PlayerEvent;
import com.selvitec.arcana.platform.event.UseItemOnBlockEvent;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.apache.commons.lang3.stream.Streams;
import org.apache.commons.lang3.tuple.Pair;

public class StrengtheningSpellEffect {
    public static final String STRENGTHENED_TAG = "selvitec_strengthened";
    public static final String UNBREAKABLE_TAG = "selvitec_old_unbreakable";
    /**
     * Uses added by one strengthening, on top of any uses left and capped by the configured cap.
     */
    public static final int STRENGTHENED_USES = 5;
    /**
     * Flat bonus per strengthened player melee hit, so a 6 damage hit becomes 10.
     */
    public static final float STRENGTHENED_DAMAGE_BUFF = 4.0f;
    static Map<Pair<TagKey<Block>, TagKey<Block>>, Boolean> CACHE = new HashMap<>();
    /**
     * Ordered from lowest to highest mining tier, because getNextMiningMaterial steps up one index
     * from a match; gold is left out and handled separately.
     */
    static ToolMaterial[] VANILLA_TOOL_MATERIALS = new ToolMaterial[] {
            ToolMaterial.WOOD, ToolMaterial.STONE, ToolMaterial.COPPER, ToolMaterial.IRON, ToolMaterial.DIAMOND,
            ToolMaterial.NETHERITE};
    /**
     * Runs on the server only, and only for player-attack damage whose source entity is living;
     * the attacker's main-hand item gets the bonus and spends one use per hit.
     */
    public static void strengtheningLivingHurt(LivingIncomingDamageEvent event) {
        if (!event.getEntity().level().isClientSide()){
            DamageSource source = event.getSource();
            ItemStack weapon = null;
            if (source.getMsgId() != "arrow" &&
                    Utils.damageSourceAny(source, DamageTypes.PLAYER_ATTACK) && source.getEntity() instanceof LivingEntity
                    && source.getEntity() instanceof LivingEntity attacker) {
                weapon = attacker.getMainHandItem();
            }

            // getStrengthened also clears a component whose uses are already zero or less, so no
            // bonus is given in that case.
            if (weapon != null && getStrengthened(weapon) > 0){
                event.setAmount(event.getAmount()+STRENGTHENED_DAMAGE_BUFF);
                reduceStrengthened(weapon, 1);
            }
        }
    }

    public static void strengtheningUseEvent(LivingEntityUseItemEvent.Stop event){

    }

    public static void strengtheningUseEvent(UseItemOnBlockEvent event){

    }

    static boolean isSubset(TagKey<Block> tag1, TagKey<Block> tag2){
        return CACHE.computeIfAbsent(Pair.of(tag1,tag2), pair -> {
            Iterable<Holder<Block>> list1 = BuiltInRegistries.BLOCK.getTagOrEmpty(pair.getLeft());
            Iterable<Holder<Block>> list2 = BuiltInRegistries.BLOCK.getTagOrEmpty(pair.getRight());
            Set<Holder<Block>> set1 = Streams.of(list1).collect(Collectors.toSet());
            Set<Holder<Block>> set2 = Streams.of(list2).collect(Collectors.toSet());
            return set2.size() > set1.size() && set2.containsAll(set1);
        });
    }
    //gold tools mine like wood tools, so their next tier is stone
    static ToolMaterial getNextMiningMaterial(ItemStack stack){
        // An item without a tool component, or with no deny-drops rule, is treated as able to
        // reach wood tier.
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null){
            return ToolMaterial.WOOD;
        }
        // The material's tier is identified by the tag of blocks it cannot harvest.
        TagKey<Block> incorrectBlocks = getIncorrectBlocksForDrops(tool);

        if (incorrectBlocks == null){
            return ToolMaterial.WOOD;
        }
        if (incorrectBlocks.equals(ToolMaterial.GOLD.incorrectBlocksForDrops())){
            return ToolMaterial.STONE;
        }
        // Linear match against the ordered tiers, for example an iron tag matches index 3 and
        // returns diamond, while netherite is held at the last index by Math.min and returns
        // itself.
        for (int i=0; i < VANILLA_TOOL_MATERIALS.length; i++){
            ToolMaterial material = VANILLA_TOOL_MATERIALS[i];
            if (incorrectBlocks.equals(material.incorrectBlocksForDrops())){

                return VANILLA_TOOL_MATERIALS[Math.min(i+1, VANILLA_TOOL_MATERIALS.length-1)];
            }
        }

        // An unrecognised incorrect-blocks tag, such as one from another material, falls back to
        // wood.
        return ToolMaterial.WOOD;
    }

    /**
     * Returns the tag key of the first rule that explicitly marks its blocks as not correct for
     * drops; it returns null when no rule does, or when that rule's block set is not a named tag.
     */
    static TagKey<Block> getIncorrectBlocksForDrops(Tool tool){
        for(Tool.Rule rule : tool.rules()){
            if (rule.correctForDrops().isPresent() && !rule.correctForDrops().get()){
                return rule.blocks().unwrapKey().orElse(null);
            }
        }
        return null;
    }

    /**
     * Can only grant harvesting and never revokes it, so items that could already harvest a block
     * keep that ability.
     */
    public static void strengtheningHarvestCheck(PlayerEvent.HarvestCheck event){
        Player player = event.getEntity();
        ItemStack s = player.getMainHandItem();
        if (getStrengthened(s) > 0){
            // A wooden pickaxe is the benchmark for strengthened items that are not tools.
            ItemStack woodPickaxe = new ItemStack(Items.WOODEN_PICKAXE);
            boolean wood = woodPickaxe.isCorrectToolForDrops(event.getTargetBlock());
            if (s.has(DataComponents.TOOL)){
                ToolMaterial nextMaterial = getNextMiningMaterial(s);
                // Allowed when the block is not in the next tier's incorrect set, for example a
                // strengthened stone pickaxe maps to iron, so a block that needs an iron tool
                // becomes harvestable.
                if (!event.getTargetBlock().is(nextMaterial.incorrectBlocksForDrops())){
                    event.setCanHarvest(true);
                }
            } else {
                // A strengthened non-tool item, such as a stick, harvests whatever a wooden
                // pickaxe could.
                if (wood){
                    event.setCanHarvest(true);
                }
            }
        }
    }
    /**
     * Every incoming damage event, whatever its amount or source, spends one use from each
     * strengthened armor piece the entity wears.
     */
    public static void strengtheningArmorEvent(LivingIncomingDamageEvent event) {
        LivingEntity living = event.getEntity();
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            if (slot.isArmor()){
                ItemStack s = living.getItemBySlot(slot);
                if (getStrengthened(s) > 0){
                    reduceStrengthened(s, 1);
                }
            }
        }
    }
    public static void strengtheningBreakEvent(BreakBlockEvent event) {
        if (!event.getPlayer().level().isClientSide()){
            Player player = event.getPlayer();
            ItemStack s = player.getMainHandItem();

            // Tools are excluded here, so only strengthened non-tool items spend a use per block
            // broken.
            if (getStrengthened(s) > 0 && !Utils.isTool(s)){
                reduceStrengthened(s, 1);
            }
        }
    }

    /**
     * Adds a flat 3 to break speed for any strengthened main-hand item, without spending a use.
     */
    public static void strengtheningBreakSpeed(PlayerEvent.BreakSpeed event){
        Player player = event.getEntity();
        if (player != null){
            ItemStack s = player.getMainHandItem();
            if (getStrengthened(s) > 0){
                event.setNewSpeed(event.getNewSpeed() + 3.0f);
            }
        }

    }

    /**
     * Subtracts the given amount, writes the arcana back, then clears the item once uses reach
     * zero or less, for example 1 use reduced by 1 leaves 0 and clears. The null check skips
     * stacks for which no arcana is returned.
     */
    public static void reduceStrengthened(ItemStack stack, int reduce){
        if (stack != null && !stack.isEmpty()){
            StrengtheningArcana arcana = Utils.getDefaultArcana(stack,
                    com.selvitec.arcana.datacomponents.DataComponents.STRENGTHENING_COMPONENT, null);
            if (arcana != null) {
                arcana.setUses(arcana.getUses() - reduce);
                Utils.setStrengtheningArcana(stack, arcana);
                if (arcana.getUses() <= 0) {
                    clearStrengthened(stack, arcana);
                }
            }
        }

    }

    /**
     * Restores the state recorded by setStrengthened: an item that was unbreakable before stays
     * unbreakable, and otherwise the unbreakable component added while strengthened is removed.
     */
    private static void clearStrengthened(ItemStack stack, StrengtheningArcana arcana){
        if (arcana.unbreakable){
            stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        } else {
            stack.remove(DataComponents.UNBREAKABLE);
        }
        stack.remove(com.selvitec.arcana.datacomponents.DataComponents.STRENGTHENING_COMPONENT.get());
    }
    /**
     * A cap of zero or less disables strengthening for all items.
     */
    public static boolean canStrengthen(ItemStack stack, Level world){
        return MTConfig.STRENGTHENING_CAP > 0 && stack != null && !stack.isEmpty() && !EffectUtil.inItemBlacklist(stack.getItem(), MTConfig.STRENGTHENING_ITEM_BLACKLIST, world);
    }

    /**
     * Returns true only when the server applied the strengthening.
     */
    public static boolean setStrengthened(ItemStack stack, Level world){
        if (!world.isClientSide() && canStrengthen(stack, world)){
            StrengtheningArcana arcana = Utils.getStrengtheningArcana(stack);

            int alreadyStrengthened = getStrengthened(stack);
            //remember an already unbreakable item so clearing keeps it unbreakable
            if (alreadyStrengthened == 0 && stack.has(DataComponents.UNBREAKABLE)){
                arcana.setUnbreakable(true);
            }
            stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);

            // For example, with a cap of 12, an item with 10 uses gets min(12, 15) = 12 and a
            // fresh item gets 5.
            arcana.setUses(Math.min(MTConfig.STRENGTHENING_CAP, alreadyStrengthened+STRENGTHENED_USES));
            Utils.setStrengtheningArcana(stack, arcana);
            return true;
        }
        return false;
    }

    /**
     * Reading has a side effect: a component with zero or fewer uses is cleared and 0 is returned.
     */
    public static int getStrengthened(ItemStack stack){
        if (stack != null && !stack.isEmpty() && Utils.hasStrengtheningArcana(stack)){
            StrengtheningArcana arcana = Utils.getStrengtheningArcana(stack);
            if (arcana.uses <= 0){
                clearStrengthened(stack, arcana);
                return 0;
            }
            return arcana.uses;
        }
        return 0;
    }

    /**
     * Prefers the offhand item, and if that is empty scans hotbar slots 0 to 8 for the first
     * non-empty item that is not a spell scroll. If none qualifies, the last slot examined is
     * returned even when it is empty or a scroll, so callers must check the result.
     */
    public static ItemStack findStackToStrengthen(Player p){
        ItemStack stack = null;
        if (p != null){
            stack = p.getOffhandItem();
            if (stack == null || stack.isEmpty()){

                for (int i = 0; i < 9; i++) {
                    stack = p.getInventory().getItem(i);
                    if (stack != null && !stack.isEmpty() && !(stack.getItem() instanceof SpellScroll)) {
                        return stack;
                    }
                }
            }
        }
        return stack;
    }
}
