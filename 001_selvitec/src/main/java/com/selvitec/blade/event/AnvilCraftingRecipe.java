package com.selvitec.blade.event;

import com.selvitec.blade.item.SelvitecBladeItem;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.state.RecipeComponents;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * One anvil reforge recipe. Materials carry it in the
 * {@link RecipeComponents#REQUIRED_BLADE} component.
 */
public record AnvilCraftingRecipe(
        int level,
        int killcount, int refine,
        boolean broken, boolean noScabbard,
        String translationKey, ItemStack result,
        Optional<CompoundTag> overwriteTag,
        boolean sealed, int souls
) {

    /**
     * Every field is optional. A bare object gives level 1, no blade gates, no name check and an
     * empty result.
     */
    public static final Codec<AnvilCraftingRecipe> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.optionalFieldOf("level", 1).forGetter(AnvilCraftingRecipe::level),
            Codec.INT.optionalFieldOf("kill_count", 0).forGetter(AnvilCraftingRecipe::killcount),
            Codec.INT.optionalFieldOf("refine", 0).forGetter(AnvilCraftingRecipe::refine),
            Codec.BOOL.optionalFieldOf("broken", false).forGetter(AnvilCraftingRecipe::broken),
            Codec.BOOL.optionalFieldOf("no_scabbard", false).forGetter(AnvilCraftingRecipe::noScabbard),
            Codec.STRING.optionalFieldOf("translation_key", "").forGetter(AnvilCraftingRecipe::translationKey),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("result", ItemStack.EMPTY).forGetter(AnvilCraftingRecipe::result),
            CompoundTag.CODEC.optionalFieldOf("overwrite_tag")
                    .forGetter(AnvilCraftingRecipe::overwriteTag),
            Codec.BOOL.optionalFieldOf("sealed", false).forGetter(AnvilCraftingRecipe::sealed),
            Codec.INT.optionalFieldOf("souls", 0).forGetter(AnvilCraftingRecipe::souls)
    ).apply(inst, AnvilCraftingRecipe::new));

    /**
     * Encode and decode must list the fields in the same order. Java evaluates the decoder's
     * constructor arguments left to right, matching the record component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnvilCraftingRecipe> STREAM_CODEC = StreamCodec.of(
            (b, r) -> {
                ByteBufCodecs.INT.encode(b, r.level);
                ByteBufCodecs.INT.encode(b, r.killcount);
                ByteBufCodecs.INT.encode(b, r.refine);
                ByteBufCodecs.BOOL.encode(b, r.broken);
                ByteBufCodecs.BOOL.encode(b, r.noScabbard);
                ByteBufCodecs.STRING_UTF8.encode(b, r.translationKey);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(b, r.result);
                ByteBufCodecs.OPTIONAL_COMPOUND_TAG.encode(b, r.overwriteTag);
                ByteBufCodecs.BOOL.encode(b, r.sealed);
                ByteBufCodecs.INT.encode(b, r.souls);
            },
            b -> new AnvilCraftingRecipe(
                    ByteBufCodecs.INT.decode(b),
                    ByteBufCodecs.INT.decode(b),
                    ByteBufCodecs.INT.decode(b),
                    ByteBufCodecs.BOOL.decode(b),
                    ByteBufCodecs.BOOL.decode(b),
                    ByteBufCodecs.STRING_UTF8.decode(b),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(b),
                    ByteBufCodecs.OPTIONAL_COMPOUND_TAG.decode(b),
                    ByteBufCodecs.BOOL.decode(b),
                    ByteBufCodecs.INT.decode(b)
            )
    );

    /** The recipe stored on the material, or null. */
    public static AnvilCraftingRecipe getRecipe(ItemStack stack) {
        // Null when the material carries no recipe component.
        return stack.get(RecipeComponents.REQUIRED_BLADE);
    }

    /** The enchantments on the material that the base must at least have. */
    public static ItemEnchantments requiredEnchantments(ItemStack books) {
        // Only these levels are compared in matches. A material without enchantments adds no
        // requirement.
        return books.getEnchantments();
    }

    /** The blade's translation key if it has one, else the item's description id. */
    static String descriptionId(ItemStack stack) {
        if (BladeState.has(stack)) {
            String key = BladeState.of(stack).getTranslationKey();
            if (!key.isEmpty()) return key;
        }
        return stack.getItem().getDescriptionId();
    }

    /** Checks translation key, blade state gates and enchantment levels.
     *  The broken gate {@code (broken ^ isBroken) & broken} rejects only
     *  a recipe requiring a broken blade on an intact one. */
    public boolean matches(ItemStack base, ItemEnchantments materialEnchants) {
        if (base.isEmpty()) return false;
        // An empty translation key disables the name check, so any base passes it.
        if (!translationKey.isEmpty() && !descriptionId(base).equals(translationKey)) {
            return false;
        }
        // The blade gates apply only when needBlade is true. Otherwise a non-blade base can match
        // on name and enchantments alone.
        if (needBlade()) {
            if (!(base.getItem() instanceof SelvitecBladeItem) || !BladeState.has(base)) return false;
            BladeState bs = BladeState.of(base);
            // noScabbard is compared for equality. Once any gate is active, a recipe without
            // no_scabbard also rejects scabbardless blades.
            if (!(killcount <= bs.getKillCount()
                    && refine <= bs.getRefine()
                    && noScabbard == bs.isNoScabbard()
                    && (!sealed || bs.isSealed())
                    && souls <= bs.getSoulPoints()
                    && !((broken ^ bs.isBroken()) & broken))) {
                return false;
            }
        }
        // Each material enchantment needs at least its level on the base. Material Sharpness 3
        // rejects a base with Sharpness 2.
        for (Holder<Enchantment> ench :
                materialEnchants.keySet()) {
            if (EnchantmentHelper
                    .getItemEnchantmentLevel(ench, base) < materialEnchants.getLevel(ench)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the recipe has any blade state requirement. */
    public boolean needBlade() {
        // The broken flag counts here, but its gate only ever rejects intact blades.
        return killcount != 0 || refine != 0 || broken || noScabbard || sealed || souls != 0;
    }

    /** The reforge output: the base merged with the overwrite tag if one is
     *  set, otherwise the recipe's result carrying over the base's
     *  KillCount/Refine and enchantments. */
    public ItemStack getResult(ItemStack base, HolderLookup.Provider registries) {
        if (overwriteTag.isPresent()) {
            // getOrThrow throws if the base cannot be encoded or the merged tag cannot be parsed.
            // The cast assumes a stack encodes to a compound. The registries let components that
            // name registry entries, such as enchantments, be saved and read back.
            RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
            Tag saved = ItemStack.CODEC.encodeStart(ops, base).getOrThrow();
            CompoundTag tag = (CompoundTag) saved;
            // The overwrite tag's keys replace the base's keys in the merge. Base-only keys are
            // kept.
            tag.merge(overwriteTag.get().copy());
            return ItemStack.CODEC.parse(ops, tag).getOrThrow();
        }
        // Copied so the recipe's stored result is never modified.
        ItemStack out = result.copy();
        if (BladeState.has(base) && BladeState.has(out)) {
            BladeState oldBs = BladeState.of(base);
            BladeState newBs = BladeState.of(out);
            // Only kill count and refine carry over to the new blade. Other blade state comes from
            // the result.
            newBs.setKillCount(oldBs.getKillCount());
            newBs.setRefine(oldBs.getRefine());
        }
        // enchants from the base stack only
        ItemEnchantments src =
                base.getOrDefault(DataComponents.ENCHANTMENTS,
                        ItemEnchantments.EMPTY);
        EnchantmentHelper.updateEnchantments(out, m -> {
            for (Holder<Enchantment> e : src.keySet()) {
                // upgrade keeps the higher level, so the result's own enchantments are never
                // lowered by the base.
                m.upgrade(e, src.getLevel(e));
            }
        });
        return out;
    }
}
