/*
 * Item that, used on the top face of a block, spawns a snaremaw sprout in the empty space above.
 * The spawn happens on the server only, and one seed is used up only when the sprout really
 * appears.
 */
package com.selvitec.creature.snaremaw;

import com.selvitec.creature.SelvitecCreatures;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * A snaremaw's seed: planted on the top of a block, it sprouts a snaremaw sprout there.
 */
public class SnaremawSeedItem extends Item {
    public SnaremawSeedItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Clicks on any other face pass, so other use handling can take the click.
        if (context.getClickedFace() != net.minecraft.core.Direction.UP) return InteractionResult.PASS;
        BlockPos pos = context.getClickedPos().above();
        // An occupied space above fails instead of passing, so nothing else acts on that click.
        if (!context.getLevel().getBlockState(pos).isAir()) return InteractionResult.FAIL;
        // The client skips this block and returns SUCCESS without spawning or consuming anything.
        if (context.getLevel() instanceof ServerLevel level) {
            SnaremawSproutEntity sprout = SelvitecCreatures.SNAREMAW_SPROUT.spawn(level, pos, EntitySpawnReason.SPAWN_ITEM_USE);
            // If the spawn yields no entity the use fails and the seed is kept.
            if (sprout == null) return InteractionResult.FAIL;
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
