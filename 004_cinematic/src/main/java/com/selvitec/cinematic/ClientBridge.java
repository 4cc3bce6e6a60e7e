package com.selvitec.cinematic;

import com.selvitec.cinematic.station.StationKind;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hooks that the client side fills in; the defaults do nothing, so common code can call
 * them safely.
 */
public final class ClientBridge {
    /** Uses the station of the given kind at the given position. */
    public static BiConsumer<BlockPos, StationKind> useStation = (pos, kind) -> {};

    /** Looks up the crafting recipe for a grid on the client; empty by default. */
    public static BiFunction<CraftingInput, Level, Optional<RecipeHolder<CraftingRecipe>>> clientRecipe =
        (input, level) -> Optional.empty();

    /** Where the next use is aimed. */
    public static Vec3 useAt = Vec3.ZERO;

    /** Set when the next arm swing should be suppressed. */
    public static boolean swallowSwing;

    /**
     * Never instantiated; everything here is static. Until the client replaces the hooks,
     * useStation does nothing and clientRecipe always finds no recipe.
     */
    private ClientBridge() {}
}
