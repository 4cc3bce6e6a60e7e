/*
 * Releases a carried gemback. On the server, using the item on a block spawns a gemback beside the
 * clicked face and consumes one item; if the spawn returns null, the use fails and the item is
 * kept. The client side just reports success.
 */
package com.selvitec.creature.gemback;

import com.selvitec.creature.SelvitecCreatures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * A captured gemback, carried as an item: used on a block, it lets the gemback out there.
 */
public class CapturedGembackItem extends Item {
    public CapturedGembackItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel() instanceof ServerLevel level) {
            // Clicking the top face of a block at y 64 puts the gemback at y 65.
            var pos = context.getClickedPos().relative(context.getClickedFace());
            GembackEntity gemback = SelvitecCreatures.GEMBACK.spawn(level, pos, EntitySpawnReason.BUCKET);
            if (gemback == null) return InteractionResult.FAIL;
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
