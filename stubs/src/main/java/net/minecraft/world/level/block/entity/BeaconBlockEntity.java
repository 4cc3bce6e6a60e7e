// Stand-in for Minecraft's BeaconBlockEntity: the beacon's menu, with the levels of iron blocks under it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BeaconMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BeaconBlockEntity extends BlockEntity implements MenuProvider {
    public BeaconBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BEACON, pos, state);
    }

    /** Full layers of iron blocks under the beacon, up to four. */
    public int levels() {
        int levels = 0;
        for (int layer = 1; layer <= 4 && level != null; layer++) {
            for (int dx = -layer; dx <= layer; dx++) {
                for (int dz = -layer; dz <= layer; dz++) {
                    // Only iron blocks count in this stub; Minecraft's beacon accepts any block in
                    // its beacon base tag, such as gold, emerald, diamond or netherite blocks.
                    if (!level.getBlockState(worldPosition.offset(dx, -layer, dz)).is(Blocks.IRON_BLOCK)) return levels;
                }
            }
            levels = layer;
        }
        return levels;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.beacon");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new BeaconMenu(containerId, inventory, levels());
    }

    /** The effects each pyramid level offers; the last is the secondary set. */
    public static final java.util.List<java.util.List<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>>> BEACON_EFFECTS = java.util.List.of(
            java.util.List.of(net.minecraft.world.effect.MobEffects.SPEED, net.minecraft.world.effect.MobEffects.HASTE),
            java.util.List.of(net.minecraft.world.effect.MobEffects.RESISTANCE, net.minecraft.world.effect.MobEffects.JUMP_BOOST),
            java.util.List.of(net.minecraft.world.effect.MobEffects.STRENGTH),
            java.util.List.of(net.minecraft.world.effect.MobEffects.REGENERATION));
}
