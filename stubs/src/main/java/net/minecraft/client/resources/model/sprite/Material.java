// Stand-in for Minecraft's Material: a texture of the block atlas a model refers to.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier texture) {
}
