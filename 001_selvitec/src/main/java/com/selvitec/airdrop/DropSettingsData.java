/*
 * Per-server saved settings with two string sets: world keys with drops enabled, and UUID strings
 * of players who opted out. of() fetches this data from the server's data storage, creating it
 * when absent. The setters mark it dirty only when a set actually changes, so unchanged settings
 * cause no save. The codec writes each set as a list and reads it back into a HashSet.
 */
package com.selvitec.airdrop;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Saved airdrop settings: the worlds with drops enabled and the players who opted out. */
public final class DropSettingsData extends SavedData {
    /**
     * The sets round-trip as lists, so saved order is arbitrary and duplicate entries collapse on
     * load.
     */
    public static final Codec<DropSettingsData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("worlds").forGetter(d -> List.copyOf(d.enabledWorlds)),
            Codec.STRING.listOf().fieldOf("opted_out").forGetter(d -> List.copyOf(d.optedOut)))
            .apply(i, (worlds, optedOut) -> new DropSettingsData(new HashSet<>(worlds), new HashSet<>(optedOut))));

    /**
     * Stored under SupplyCrateBlocks.id("drop_settings"); the no-arg constructor supplies the
     * empty default when nothing is saved.
     */
    public static final SavedDataType<DropSettingsData> TYPE = new SavedDataType<>(
            SupplyCrateBlocks.id("drop_settings"),
            DropSettingsData::new,
            CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

    private final Set<String> enabledWorlds;
    private final Set<String> optedOut;

    public DropSettingsData() {
        this(new HashSet<>(), new HashSet<>());
    }

    private DropSettingsData(Set<String> enabledWorlds, Set<String> optedOut) {
        this.enabledWorlds = enabledWorlds;
        this.optedOut = optedOut;
    }

    public static DropSettingsData of(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isWorldEnabled(String worldKey) {
        return enabledWorlds.contains(worldKey);
    }

    public void setWorldEnabled(String worldKey, boolean enabled) {
        // add and remove report whether the set changed; enabling a world that is already enabled
        // returns false and leaves the data clean.
        boolean changed = enabled ? enabledWorlds.add(worldKey) : enabledWorlds.remove(worldKey);
        if (changed) {
            setDirty();
        }
    }

    public boolean isOptedOut(UUID player) {
        // UUIDs are kept in string form to match the Codec.STRING lists.
        return optedOut.contains(player.toString());
    }

    public void setOptedOut(UUID player, boolean out) {
        boolean changed = out ? optedOut.add(player.toString()) : optedOut.remove(player.toString());
        if (changed) {
            setDirty();
        }
    }
}
