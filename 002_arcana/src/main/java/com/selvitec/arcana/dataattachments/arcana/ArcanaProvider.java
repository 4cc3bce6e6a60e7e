/*
 * Saves and loads the arcana attachment by delegating the field work to ArcanaStorage.
 */
package com.selvitec.arcana.dataattachments.arcana;

import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.platform.attachment.Attachments;
import com.selvitec.arcana.platform.attachment.IAttachmentHolder;
import com.selvitec.arcana.platform.attachment.IAttachmentSerializer;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ArcanaProvider implements IAttachmentSerializer<Arcana> {
    /**
     * Does not build a new Arcana: it fetches the holder's current PLAYER_ATTACHMENTS value, fills
     * it from the input and returns that same object.
     */
    @Override
    public Arcana read(IAttachmentHolder holder, ValueInput nbt) {
        var dat = Attachments.get(holder, DataAttachments.PLAYER_ATTACHMENTS);
        ArcanaStorage.readNBT(dat, nbt);
        return dat;
    }
    @Override
    public boolean write(Arcana attachment, ValueOutput tag) {
        ArcanaStorage.writeNBT(attachment, tag);
        // Reports success unconditionally once writeNBT returns.
        return true;
    }
}
