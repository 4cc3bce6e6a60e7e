package com.selvitec.blade.item;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.state.BladeActivity;
import com.selvitec.blade.state.BladeComponents;
import com.selvitec.blade.state.BladeProfile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * The Selvitec blade — the sword itself. All soft materials and consumable tiers
 * live in {@link BladeMaterials}; this holder only touches the one weapon item.
 */
public final class BladeItems {

    // ──────────────────────────────── The blade ───────────────────────────────

    public static final net.minecraft.world.item.Item SELVITEC_BLADE = register("selvitec_blade", b -> new SelvitecBladeItem(b
            .stacksTo(1)
            .enchantable(10)
            .component(BladeComponents.BLADE_PROFILE, BladeProfile.DEFAULT)
            .component(BladeComponents.BLADE_ACTIVITY, BladeActivity.DEFAULT)
            .attributes(SelvitecBladeItem.modifiers(
                    BladeProfile.DEFAULT.baseAttackModifier(),
                    0,
                    false, false
            ))
    ));



    // ─────────────────────────────── Registration ─────────────────────────────

    /**
     * Forces static init so {@link #SELVITEC_BLADE} is registered.
     */
    public static void init() {
    }

    /**
     * Registers the item under the mod namespace, then looks its holder up by the same id.
     * orElseThrow fails at load if that lookup comes back empty.
     */
    private static net.minecraft.world.item.Item register(String path,
                                                    java.util.function.Function<net.minecraft.world.item.Item.Properties, net.minecraft.world.item.Item> ctor) {
        ResourceKey<net.minecraft.world.item.Item> key =
                ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id(path));
        // The key must be on the properties before the constructor runs, since the item is built
        // from them.
        net.minecraft.world.item.Item item = Registry.register(
                BuiltInRegistries.ITEM, key, ctor.apply(new net.minecraft.world.item.Item.Properties().setId(key))
        );
        // The game binds each registered item's components itself when the registry is frozen;
        // binding an empty map here would strip the item's own components, so none is bound.

        // Returns the instance that was registered, so the static field and the registry hold the
        // same object.
        return item;
    }


    private BladeItems() {
    }
}
