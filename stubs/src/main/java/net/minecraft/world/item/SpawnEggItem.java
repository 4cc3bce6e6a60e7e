// Stand-in for Minecraft's SpawnEggItem: used on a block, spawns its entity type on the face clicked.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<?> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        this.type = properties.spawnEggType;
    }

    /** The entity kind the egg spawns; null if the properties named none. */
    @Nullable
    public EntityType<?> getType(ItemStack stack) {
        return type;
    }

    /**
     * In the game, using the egg on a spawner sets the spawner's mob; this stub always spawns a
     * new entity in front of the clicked face.
     */
    @Override
    public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        Level level = context.getLevel();
        if (type == null) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity entity = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(entity);
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
