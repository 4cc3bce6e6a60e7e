/*
 * Connects the attachment system to SettingsArcanaStorage. read looks up the holder's
 * SETTINGS_ATTACHMENTS instance, merges the saved entries into it and returns that same object.
 * write delegates the encoding and returns true unconditionally.
 */
package com.selvitec.arcana.dataattachments.settingsarcana;

import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.platform.attachment.Attachments;
import com.selvitec.arcana.platform.attachment.IAttachmentHolder;
import com.selvitec.arcana.platform.attachment.IAttachmentSerializer;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class SettingsArcanaProvider implements IAttachmentSerializer<SettingsArcana> {

    @Override
    public SettingsArcana read(IAttachmentHolder holder, ValueInput input) {
        SettingsArcana instance = Attachments.get(holder, DataAttachments.SETTINGS_ATTACHMENTS);
        // Saved entries merge over the instance's current map, so spells absent from the save keep
        // their current lists.
        SettingsArcanaStorage.read(instance, input);
        return instance;
    }

    @Override
    public boolean write(SettingsArcana attachment, ValueOutput output) {
        SettingsArcanaStorage.write(attachment, output);
        return true;
    }
}
