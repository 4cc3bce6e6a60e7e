/*
 * Connects the attachment system to LivingArcanaStorage. Reading fills the LIVING_ATTACHMENTS
 * instance obtained for the holder instead of building a new object, and writing hands the field
 * encoding to the storage class.
 */
package com.selvitec.arcana.dataattachments.livingarcana;

import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.platform.attachment.Attachments;
import com.selvitec.arcana.platform.attachment.IAttachmentHolder;
import com.selvitec.arcana.platform.attachment.IAttachmentSerializer;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class LivingArcanaProvider implements IAttachmentSerializer<LivingArcana> {

    @Override
    public LivingArcana read(IAttachmentHolder holder, ValueInput input) {
        // The instance comes from Attachments.get for this holder; read changes it in place and
        // returns that same object.
        LivingArcana instance = Attachments.get(holder, DataAttachments.LIVING_ATTACHMENTS);
        LivingArcanaStorage.read(instance, input);
        return instance;
    }

    @Override
    public boolean write(LivingArcana attachment, ValueOutput output) {
        LivingArcanaStorage.write(attachment, output);
        // Reports true whatever was stored.
        return true;
    }
}
