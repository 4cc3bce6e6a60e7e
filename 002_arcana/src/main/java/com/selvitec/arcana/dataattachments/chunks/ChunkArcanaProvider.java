/*
 * Plugs ChunkArcana into the platform attachment serializer. read fills the holder's existing
 * CHUNK_ATTACHMENTS instance from ChunkArcanaStorage and returns it, and write hands the
 * attachment to ChunkArcanaStorage and always reports true.
 */
package com.selvitec.arcana.dataattachments.chunks;

import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.platform.attachment.Attachments;
import com.selvitec.arcana.platform.attachment.IAttachmentHolder;
import com.selvitec.arcana.platform.attachment.IAttachmentSerializer;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ChunkArcanaProvider implements IAttachmentSerializer<ChunkArcana> {

    @Override
    public ChunkArcana read(IAttachmentHolder holder, ValueInput tag) {
        // Loading changes the instance returned here rather than a new one, so a set missing from
        // the input keeps this instance's current contents.
        ChunkArcana chunk = Attachments.get(holder, DataAttachments.CHUNK_ATTACHMENTS);
        ChunkArcanaStorage.read(chunk, tag);
        return chunk;
    }

    @Override
    public boolean write(ChunkArcana attachment, ValueOutput output) {
        ChunkArcanaStorage.write(attachment, output);
        return true;
    }
}
