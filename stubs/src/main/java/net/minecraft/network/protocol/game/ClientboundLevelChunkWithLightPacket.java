// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a whole chunk sent again after its blocks were changed directly.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.BitSet;

public record ClientboundLevelChunkWithLightPacket(ChunkPos pos) implements Packet<ClientGamePacketListener> {
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, net.minecraft.server.level.ThreadedLevelLightEngine light,
                                                BitSet skyChanged, BitSet blockChanged) {
        this(chunk.getPos());
    }
}
