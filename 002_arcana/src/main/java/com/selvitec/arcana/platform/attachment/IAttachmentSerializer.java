package com.selvitec.arcana.platform.attachment;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The persisted form of an {@link AttachmentType}: how the value is read from and written into a tag.
 * {@code read} receives the holder the value is read for.
 */
public interface IAttachmentSerializer<T> {
    /**
     * When AttachmentType reads persisted data, the holder passed here is
     * IAttachmentHolder.DEFAULTS.
     */
    T read(IAttachmentHolder holder, ValueInput input);

    /**
     * AttachmentType's persistence ignores the result and keeps whatever was written to output.
     */
    boolean write(T data, ValueOutput output);
}
