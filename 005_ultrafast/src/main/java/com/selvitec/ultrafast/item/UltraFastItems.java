/*
 * Registers all of the mod's items with the game's item registry as this class loads, then
 * registers a creative tab that lists them. Each static field calls register, which builds the
 * key, sets it on fresh item properties and passes those to a factory. The consumable and melee
 * factories also read their stat files at that point. Since init is a static method, calling it
 * first runs every field initializer in textual order, so all items exist before the tab is built.
 */
package com.selvitec.ultrafast.item;

import com.selvitec.ultrafast.item.consumable.ConsumableSpec;
import com.selvitec.ultrafast.item.consumable.TimedUseItem;
import com.selvitec.ultrafast.item.melee.MeleeSpec;
import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;

import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** All mod items, registered in code.
    Stats are loaded from spec files; this class owns only registration
    and the creative tab. */
public final class UltraFastItems {
    // Cooldown groups: grenades and stun charges are separate categories, so each
    // can be on cooldown while the other is not.
    public static final Identifier GRENADE_GROUP = Identifier.fromNamespaceAndPath("selvitec", "grenade");
    /**
     * Only DAZZLE_CHARGE uses this group; FRAG_GRENADE and HAZE_CHARGE both use GRENADE_GROUP and
     * so share one cooldown.
     */
    public static final Identifier STUN_GROUP = Identifier.fromNamespaceAndPath("selvitec", "stun");

    // --- Shield ---
    public static final Item FLASH_SHIELD = register("flash_shield", FlashShieldItem::new);

    // --- Consumables ---
    public static final Item HEAL_VIAL_LARGE = register("heal_vial_large",
        p -> new TimedUseItem(p, ConsumableSpec.load("heal_vial_large")));
    /**
     * Each consumable reads its spec inside the factory, during class initialization, so a
     * missing, malformed or incomplete spec file throws there and stops every later item in this
     * class from registering.
     */
    public static final Item ANTIBIOTIC_CAPSULE = register("antibiotic_capsule",
        p -> new TimedUseItem(p, ConsumableSpec.load("antibiotic_capsule")));
    public static final Item TRANSFUSION_BAG = register("transfusion_bag",
        p -> new TimedUseItem(p, ConsumableSpec.load("transfusion_bag")));
    public static final Item HEAL_CORDIAL = register("heal_cordial",
        p -> new TimedUseItem(p, ConsumableSpec.load("heal_cordial")));
    public static final Item TRIAGE_KIT = register("triage_kit",
        p -> new TimedUseItem(p, ConsumableSpec.load("triage_kit")));
    public static final Item ENERGY_RATION = register("energy_ration",
        p -> new TimedUseItem(p, ConsumableSpec.load("energy_ration")));
    public static final Item REGEN_TABLET = register("regen_tablet",
        p -> new TimedUseItem(p, ConsumableSpec.load("regen_tablet")));
    public static final Item PAIN_RELIEF_TABLET = register("pain_relief_tablet",
        p -> new TimedUseItem(p, ConsumableSpec.load("pain_relief_tablet")));
    public static final Item SURVIVAL_PACK = register("survival_pack",
        p -> new TimedUseItem(p, ConsumableSpec.load("survival_pack")));
    public static final Item SALVE_TUBE = register("salve_tube",
        p -> new TimedUseItem(p, ConsumableSpec.load("salve_tube")));

    // --- Melee ---
    public static final Item COMBAT_BLADE = register("combat_blade",
        p -> new MeleeWeaponItem(p, MeleeSpec.load("combat_blade"), "combat_blade"));
    /**
     * The same bare name appears in the register call, the spec lookup and the third constructor
     * argument, so renaming an item means changing all three strings together.
     */
    public static final Item IMPACT_CLUB = register("impact_club",
        p -> new MeleeWeaponItem(p, MeleeSpec.load("impact_club"), "impact_club"));
    public static final Item SKIRMISH_KNIFE = register("skirmish_knife",
        p -> new MeleeWeaponItem(p, MeleeSpec.load("skirmish_knife"), "skirmish_knife"));

    // --- Throwables / explosives ---
    public static final ThrowableItem FRAG_GRENADE = (ThrowableItem) register("frag_grenade",
        p -> new ThrowableItem(p, Identifier.fromNamespaceAndPath("selvitec", "frag_grenade"),
            GRENADE_GROUP, 2.0f));
    /**
     * The casts hold because each factory returns a ThrowableItem and Registry.register returns
     * the object it stored; typing the field as ThrowableItem spares callers a cast.
     */
    public static final ThrowableItem DAZZLE_CHARGE = (ThrowableItem) register("dazzle_charge",
        p -> new ThrowableItem(p, Identifier.fromNamespaceAndPath("selvitec", "dazzle_charge"),
            STUN_GROUP, 2.0f));
    public static final ThrowableItem HAZE_CHARGE = (ThrowableItem) register("haze_charge",
        p -> new ThrowableItem(p, Identifier.fromNamespaceAndPath("selvitec", "haze_charge"),
            GRENADE_GROUP, 2.0f));
    public static final Item DETONATOR = register("detonator", DetonatorItem::new);

    /**
     * The tab id is selvitec:ultrafast. Its label text comes from the translation key
     * itemGroup.selvitec.ultrafast.
     */
    public static final ResourceKey<CreativeModeTab> TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
        Identifier.fromNamespaceAndPath("selvitec", "ultrafast"));

    /**
     * Private constructor: the class only holds static registrations and is never instantiated.
     */
    private UltraFastItems() {}

    /** Registers the creative tab listing all items. */
    public static void init() {
        // The tab goes into the built-in creative tab registry under TAB; the icon is a supplier,
        // called when needed, so it reads FLASH_SHIELD only after the items exist.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TAB,
            FabricCreativeModeTab.builder()
                .title(Component.translatable("itemGroup.selvitec.ultrafast"))
                .icon(() -> new ItemStack(UltraFastItems.FLASH_SHIELD))
                .displayItems((parameters, output) -> {
                    // These accept calls set the order in which items appear in the tab; an item
                    // registered above but not accepted here does not appear in the tab.
                    output.accept(FLASH_SHIELD);
                    output.accept(HEAL_VIAL_LARGE);
                    output.accept(ANTIBIOTIC_CAPSULE);
                    output.accept(TRANSFUSION_BAG);
                    output.accept(HEAL_CORDIAL);
                    output.accept(TRIAGE_KIT);
                    output.accept(ENERGY_RATION);
                    output.accept(REGEN_TABLET);
                    output.accept(PAIN_RELIEF_TABLET);
                    output.accept(SURVIVAL_PACK);
                    output.accept(SALVE_TUBE);
                    output.accept(COMBAT_BLADE);
                    output.accept(IMPACT_CLUB);
                    output.accept(SKIRMISH_KNIFE);
                    output.accept(FRAG_GRENADE);
                    output.accept(DAZZLE_CHARGE);
                    output.accept(HAZE_CHARGE);
                    output.accept(DETONATOR);
                })
                .build());
    }

    /**
     * Registry ids become selvitec:ultrafast/<name>, for example selvitec:ultrafast/heal_vial_large.
     * Spec files are looked up by the bare name.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("selvitec", "ultrafast/" + name));
        // The same key is set on the properties before the factory runs and is also used for
        // registration, so the item's own id and its registry entry agree.
        return Registry.register(BuiltInRegistries.ITEM, key,
            factory.apply(new Item.Properties().setId(key)));
    }
}
