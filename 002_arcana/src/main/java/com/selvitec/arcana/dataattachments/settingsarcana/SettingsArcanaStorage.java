/*
 * Persists ISettingsArcana as a single list under "entries". Each element holds a key and its
 * integer list, encoded by SettingsEntry.CODEC.
 */
package com.selvitec.arcana.dataattachments.settingsarcana;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class SettingsArcanaStorage {
    public static void read(ISettingsArcana instance, ValueInput input) {
        // A missing list reads as empty and leaves the instance unchanged. Saved keys outside the
        // defaults are added as new map entries.
        List<SettingsEntry> entries = input.read("entries", SettingsEntry.CODEC.listOf()).orElse(List.of());
        for (SettingsEntry entry : entries) {
            instance.setIntSettings(entry.key(), entry.values());
        }
    }

    public static void write(ISettingsArcana instance, ValueOutput output) {
        List<SettingsEntry> entries = new ArrayList<SettingsEntry>();
        for (Integer key : instance.getIntSettingsKeySet()) {
            // A key whose list cannot be fetched is dropped from the output instead of stopping
            // the whole write.
            try {
                List<Integer> values = instance.getIntSettings(key);
                entries.add(new SettingsEntry(key, values));
            } catch (Exception e) {
                // Skip entries that can't be read
            }
        }
        output.store("entries", SettingsEntry.CODEC.listOf(), entries);
    }

    public record SettingsEntry(int key, List<Integer> values) {
        /**
         * The field names "key" and "values" form the saved layout, so changing them breaks
         * compatibility with data already saved.
         */
        public static final Codec<SettingsEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("key").forGetter(SettingsEntry::key),
            Codec.INT.listOf().fieldOf("values").forGetter(SettingsEntry::values)
    ).apply(instance, SettingsEntry::new));
    }
}
