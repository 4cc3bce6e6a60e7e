/*
 * Builds item stacks for the creative tab from bundled JSON resources on the classpath, taking
 * each file's top-level "result" object when it has one and decoding it with ItemStack.CODEC
 * against a given registry provider. creativeStacks reads every source once per provider, sorts
 * the stacks, caches them as an unmodifiable list and returns fresh copies on each call; ashenCrag
 * decodes one resource on each call without the cache. A missing resource, an I/O error or a
 * decode failure ends in an exception rather than a skipped entry.
 */
package com.selvitec.blade.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.state.BladeState;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

/**
 * Blade stacks for the creative tab, read from the result of bundled
 * recipe and creative JSON resources.
 */
public final class NamedBlades {

    /**
     * Each path yields one stack and nothing is de-duplicated, so similar recipe and creative_tab
     * files both show up; after the stable sort, this order only decides between stacks with equal
     * sort keys.
     */
    private static final List<String> SOURCES = List.of(
        "data/selvitec/recipe/s_bamboo.json",
        "data/selvitec/recipe/s_iron.json",
        "data/selvitec/recipe/s_silverbamboo.json",
        "data/selvitec/recipe/s_white.json",
        "data/selvitec/recipe/s_wood.json",
        "data/selvitec/recipe/yamato.json",
        "data/selvitec/recipe/ex/fox_black.json",
        "data/selvitec/recipe/ex/fox_white.json",
        "data/selvitec/recipe/ex/muramasa.json",
        "data/selvitec/recipe/ex/ruby.json",
        "data/selvitec/recipe/ex/tukumo.json",
        "assets/selvitec/creative/anvilcrafting/refine.json",
        "assets/selvitec/creative/anvilcrafting/reforge.json",
        "data/selvitec/recipe/creative_tab/broken_imitation.json",
        "data/selvitec/recipe/creative_tab/broken_white.json",
        "data/selvitec/recipe/creative_tab/s_bamboo.json",
        "data/selvitec/recipe/creative_tab/s_iron.json",
        "data/selvitec/recipe/creative_tab/s_silverbamboo.json",
        "data/selvitec/recipe/creative_tab/s_white.json",
        "data/selvitec/recipe/creative_tab/ex/fox_black.json",
        "data/selvitec/recipe/creative_tab/ex/fox_white.json",
        "data/selvitec/recipe/creative_tab/ex/muramasa.json",
        "data/selvitec/recipe/creative_tab/ex/ruby.json",
        "data/selvitec/recipe/creative_tab/ex/tukumo.json",
        "data/selvitec/recipe/creative_tab/v12/gale_fang.json",
        "data/selvitec/recipe/creative_tab/v12/gale_fang_rusted.json",
        "data/selvitec/recipe/creative_tab/v12/tempest_fang_sealed.json",
        "data/selvitec/recipe/creative_tab/v12/tempest_fang_rusted.json",
        "data/selvitec/recipe/creative_tab/v12/tempest_fang.json",
        "data/selvitec/recipe/creative_tab/v12/ironcrag.json",
        "data/selvitec/recipe/creative_tab/v12/ashen_crag.json",
        "data/selvitec/recipe/creative_tab/v12/plume_wooden.json",
        "data/selvitec/recipe/creative_tab/v12/plume_stone.json",
        "data/selvitec/recipe/creative_tab/v12/plume_iron.json",
        "data/selvitec/recipe/creative_tab/v12/plume_golden.json",
        "data/selvitec/recipe/creative_tab/v12/plume_diamond.json",
        "data/selvitec/recipe/creative_tab/v12/plume_netherite.json",
        "data/selvitec/recipe/creative_tab/v12/weathered_blade.json",
        "data/selvitec/recipe/creative_tab/v12/weathered_blade_broken.json",
        "data/selvitec/recipe/creative_tab/v12/evenfall.json",
        "data/selvitec/recipe/creative_tab/v12/heartwood.json",
        "data/selvitec/recipe/creative_tab/v12/raptor.json",
        "data/selvitec/recipe/creative_tab/v12/raptor_true.json",
        "data/selvitec/recipe/creative_tab/v12/yamato_broken.json"
    );

    /** Reverse order of the blade's translation key, or the item's description id without one. */
    private static final Comparator<ItemStack> ORDER = Comparator.comparing(NamedBlades::sortKey).reversed();

    /**
     * Cache state, read and written only inside the synchronized creativeStacks; the provider is
     * compared by identity, so any different provider instance forces a rebuild.
     */
    private static HolderLookup.Provider cachedFor;
    private static List<ItemStack> cached;

    private NamedBlades() {
    }

    /**
     * Fresh copies for the tab grid, cached per registry provider.
     */
    public static synchronized List<ItemStack> creativeStacks(HolderLookup.Provider registries) {
        if (cached == null || cachedFor != registries) {
            List<ItemStack> stacks = new ArrayList<>();
            for (String source : SOURCES) {
                // A single failing source throws out of the loop and leaves the previous cache
                // untouched.
                stacks.add(read(source, registries));
            }
            // Strings compare lexicographically and the comparator is reversed, so a key "b" sorts
            // before a key "a".
            stacks.sort(ORDER);
            // The list is unmodifiable, but its stacks are the cached ones, so they must never be
            // returned directly.
            cached = List.copyOf(stacks);
            cachedFor = registries;
        }

        // Callers get copies so that changing a count or component on a tab stack cannot alter the
        // cache.
        List<ItemStack> copies = new ArrayList<>(cached.size());
        for (ItemStack stack : cached) {
            copies.add(stack.copy());
        }
        return copies;
    }

    /** The blade's own translation key, falling back to the item's. */
    private static String sortKey(ItemStack stack) {
        // A blade with an empty translation key falls through to the item's description id, just
        // like a stack with no blade state.
        if (BladeState.has(stack)) {
            String key = BladeState.of(stack).getTranslationKey();
            if (!key.isEmpty()) {
                return key;
            }
        }
        return stack.getItem().getDescriptionId();
    }

    /**
     * The Ashen Crag stack from its creative_tab recipe result.
     */
    public static ItemStack ashenCrag(HolderLookup.Provider registries) {
        // This path is also in SOURCES, but the stack is read and decoded again here on every
        // call.
        return read("data/selvitec/recipe/creative_tab/v12/ashen_crag.json", registries);
    }

    private static ItemStack read(String resource, HolderLookup.Provider registries) {
        // The leading slash resolves from the classpath root, not relative to SelvitecMaxMod's
        // package.
        try (InputStream in = SelvitecMaxMod.class.getResourceAsStream("/" + resource)) {
            // getResourceAsStream returns null instead of throwing when nothing is found at the
            // path.
            if (in == null) {
                throw new IllegalStateException("missing resource " + resource);
            }
            JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            // Recipe files hold the stack under "result"; any other JSON, including a non-object,
            // is handed to the codec whole.
            if (json.isJsonObject() && json.getAsJsonObject().has("result")) {
                json = json.getAsJsonObject().get("result");
            }
            // RegistryOps resolves item ids and registry-backed data through the given provider;
            // getOrThrow turns a decode error into an exception.
            return ItemStack.CODEC
                    .parse(RegistryOps.create(JsonOps.INSTANCE, registries), json)
                    .getOrThrow();
        } catch (IOException e) {
            // Also covers an IOException thrown while the stream is closed by try-with-resources.
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
