// Stand-in for Minecraft's VillagerProfession: a villager's job.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds only a name and three keys, unlike Minecraft, which adds job sites, wanted items and a
 * work sound.
 */
public record VillagerProfession(Component name) {
    public static final ResourceKey<VillagerProfession> NONE = key("none");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = key("librarian");
    public static final ResourceKey<VillagerProfession> FARMER = key("farmer");

    private static ResourceKey<VillagerProfession> key(String name) {
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
    }
}
