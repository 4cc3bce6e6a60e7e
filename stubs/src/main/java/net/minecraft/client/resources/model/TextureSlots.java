// Stand-in for Minecraft's TextureSlots: a model's named textures.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

import java.util.Map;

public record TextureSlots(Map<String, Identifier> slots) {
    public static final TextureSlots EMPTY = new TextureSlots(Map.of());

    public Identifier get(String slot) {
        return slots.get(slot);
    }
}
