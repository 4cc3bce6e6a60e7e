// Stand-in for Minecraft's JukeboxPlayable: the song an item plays in a jukebox, and putting it in.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public record JukeboxPlayable(net.minecraft.core.Holder<JukeboxSong> song) {
    public static final Codec<JukeboxPlayable> CODEC = Identifier.CODEC.xmap(JukeboxPlayable::new, p -> p.song().value().id());
    public static final StreamCodec<io.netty.buffer.ByteBuf, JukeboxPlayable> STREAM_CODEC =
            Identifier.STREAM_CODEC.map(JukeboxPlayable::new, p -> p.song().value().id());

    /** The game's song of that name. */
    public JukeboxPlayable(Identifier song) {
        this(net.minecraft.core.Holder.direct(JukeboxSong.named(song)));
    }

    /** An empty jukebox takes one of the stack and starts playing; anything else passes. */
    public static InteractionResult tryInsertIntoJukebox(Level level, BlockPos pos, ItemStack stack, Player player) {
        BlockState state = level.getBlockState(pos);
        if (!stack.has(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE) || !state.hasProperty(JukeboxBlock.HAS_RECORD)
                || state.getValue(JukeboxBlock.HAS_RECORD) || !(level.getBlockEntity(pos) instanceof JukeboxBlockEntity jukebox)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) jukebox.setTheItem(stack.consumeAndReturn(1, player));
        return InteractionResult.SUCCESS;
    }
}
