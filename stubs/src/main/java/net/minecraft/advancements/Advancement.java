// Stand-in for Minecraft's Advancement: a data-driven goal; the stand-in keeps its parent and criterion names.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

import java.util.Optional;
import java.util.Set;

public record Advancement(Optional<Identifier> parent, Set<String> criteria) {
}
