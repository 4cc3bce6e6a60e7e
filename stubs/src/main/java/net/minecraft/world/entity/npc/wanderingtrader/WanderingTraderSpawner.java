// Stand-in for Minecraft's WanderingTraderSpawner: brings the wandering trader now and then; it spawns nothing here.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.world.level.storage.DimensionDataStorage;

public class WanderingTraderSpawner implements net.minecraft.world.level.CustomSpawner {
    public WanderingTraderSpawner(DimensionDataStorage storage) {
    }
}
