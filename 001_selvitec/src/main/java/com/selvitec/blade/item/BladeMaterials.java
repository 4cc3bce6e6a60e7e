/*
 * Registers the non-weapon items: five plain materials, whose enchantable value RefineHandler
 * reads as the material value, and the geode, awakened soul and ascended core chain. Static
 * initialisation registers them in declaration order, so ASCENDED_CORE can name ABYSSAL_GEODE as
 * its craft remainder; init only triggers that. Crouch-using a geode yields an awakened soul,
 * which AwakenedSoulItem later turns into an ascended core.
 */
package com.selvitec.blade.item;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.BladeConfig;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Every non-weapon item in the Selvitec tool line — sacrificial materials, the
 * ascension trio, and their unique "interact to convert" abilities.
 */
public final class BladeMaterials {

    // ──────────────────────────────── Materials ───────────────────────────────

    public static final Item CORVUS_SOUL = register("corvus_soul", p -> new Item(p.enchantable(50)));

    /**
     * Enchantable values step 10, 50, 100, 150, 200 from tiny soul to crystal; RefineHandler
     * repairs half the value per item used, so a tiny soul repairs 5 and a crystal 100.
     */
    public static final Item CORVUS_SOUL_TINY = register("corvus_soul_tiny", p -> new Item(p.enchantable(10)));

    public static final Item SOULSTEEL_INGOT = register("soulsteel_ingot", p -> new Item(p.enchantable(100)));

    public static final Item CORVUS_CORE = register("corvus_core", p -> new Item(p.rarity(Rarity.UNCOMMON)
            .enchantable(150)));

    public static final Item CORVUS_CRYSTAL = register("corvus_crystal", p -> new Item(p.rarity(Rarity.RARE)
            .enchantable(200)));

    /** Crouch-use converts it into an {@link #AWAKENED_SOUL}. */
    public static final Item ABYSSAL_GEODE = register("abyssal_geode", p -> new AbyssalGeodeItem(p
            .rarity(Rarity.EPIC)
            .enchantable(BladeConfig.get().geodeMaxRefine)
    ));

    /**
     * Transient item made from an {@link #ABYSSAL_GEODE}; it burns down in the
     * hotbar and turns into an {@link #ASCENDED_CORE}.
     */
    public static final Item AWAKENED_SOUL = register("awakened_soul", p -> new AwakenedSoulItem(p
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .enchantable(Integer.MAX_VALUE)
    ));

    /**
     * Stacks to one, so a refine pass can use at most one. Its enchantable value is the int
     * maximum, and a crafting recipe that uses it leaves an Abyssal Geode behind.
     */
    public static final Item ASCENDED_CORE = register("ascended_core", p -> new Item(p
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .enchantable(Integer.MAX_VALUE)
            .craftRemainder(ABYSSAL_GEODE))
    );


    // ─────────────────────────────── Registration ─────────────────────────────

    /** Forces static init so every item in this class is registered. */
    public static void init() {
    }

    /** All material items, in declaration order. */
    public static List<Item> all() {
        // List.of returns an unmodifiable list, ordered as the fields are declared.
        return List.of(
                CORVUS_SOUL, CORVUS_SOUL_TINY, SOULSTEEL_INGOT, CORVUS_CORE, CORVUS_CRYSTAL, ABYSSAL_GEODE, AWAKENED_SOUL, ASCENDED_CORE
        );
    }

    private static Item register(String path, Function<Item.Properties, Item> ctor) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(path));
        // Every item starts with its id set and a forced enchantment glint, before the per-item
        // constructor adds rarity, stack size or enchantable value.
        Item.Properties props = new Item.Properties()
                .setId(key)
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);

        return Registry.register(BuiltInRegistries.ITEM, key, ctor.apply(props));
    }

    private BladeMaterials() {
    }

    // ─────────────────────────── Interactive items ────────────────────────────

    private static final class AbyssalGeodeItem extends Item {
        AbyssalGeodeItem(Properties props) {
            super(props);
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.getItemInHand(hand);
            // Only crouch-use converts; a plain use returns PASS and changes nothing.
            if (!player.isCrouching()) return InteractionResult.PASS;

            // Passing the player means the server sends the heartbeat to others, while the user's
            // own client plays it locally, since use runs on both sides.
            level.playSound(player, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.NEUTRAL, 1.5F, 1.0F);
            // Takes one geode, except in creative, and hands back an Awakened Soul: in the hand if
            // the stack is used up, otherwise into the inventory.
            ItemStack result = ItemUtils.createFilledResult(held, player, new ItemStack(AWAKENED_SOUL));
            // Each side reports its own success result, and both swap the held stack for the
            // result.
            return (level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER)
                    .heldItemTransformedTo(result);
        }

    }

}
