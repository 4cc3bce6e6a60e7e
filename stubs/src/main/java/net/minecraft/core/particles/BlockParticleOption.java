// Stand-in for Minecraft's BlockParticleOption: a particle that shows a block state, as breaking blocks and falling dust do.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    public static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        // This stub reads only a full block state, unlike Minecraft, whose codec also takes a bare
        // block name and uses that block's default state.
        return BlockState.CODEC.xmap(s -> new BlockParticleOption(type, s), BlockParticleOption::state).fieldOf("block_state");
    }

    public static StreamCodec<RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
        return StreamCodec.of((buf, o) -> buf.writeVarInt(net.minecraft.world.level.block.Block.getId(o.state())),
                buf -> new BlockParticleOption(type, net.minecraft.world.level.block.Block.stateById(buf.readVarInt())));
    }

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }

    public BlockState getState() {
        return state;
    }
}
