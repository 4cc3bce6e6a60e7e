/*
 * Plugs ArcaneCircleData into the platform attachment serializer. read takes the holder's instance
 * from Attachments.get under ARCANE_CIRCLE_ENTITY_ATTACHMENTS, fills it in place through
 * ArcaneCircleDataStorage and returns that same object. write hands the attachment to
 * ArcaneCircleDataStorage.write and always reports true.
 */
package com.selvitec.arcana.dataattachments.arcane_circleentity;

import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.platform.attachment.Attachments;
import com.selvitec.arcana.platform.attachment.IAttachmentHolder;
import com.selvitec.arcana.platform.attachment.IAttachmentSerializer;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ArcaneCircleDataProvider implements IAttachmentSerializer<ArcaneCircleData> {

    @Override
    public ArcaneCircleData read(IAttachmentHolder holder, ValueInput tag) {
        // Fields missing from the input fall back to the storage defaults, not to the values this
        // instance held.
        ArcaneCircleData data = Attachments.get(holder, DataAttachments.ARCANE_CIRCLE_ENTITY_ATTACHMENTS);
        ArcaneCircleDataStorage.read(data, tag);
        return data;
    }

    @Override
    public boolean write(ArcaneCircleData attachment, ValueOutput output) {
        ArcaneCircleDataStorage.write(attachment, output);
        return true;
    }

}
