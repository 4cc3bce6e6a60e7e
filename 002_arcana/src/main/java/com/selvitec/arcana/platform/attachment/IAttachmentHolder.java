package com.selvitec.arcana.platform.attachment;

import java.util.function.Supplier;

/**
 * A holder that serves attachment data through its own getter. Callers that may hold either this or a Fabric
 * attachment target go through {@link Attachments} instead.
 */
public interface IAttachmentHolder {
    /**
     * Stand-in for a holder that carries no storage: always the attachment's fresh default, never retained.
     */
    IAttachmentHolder DEFAULTS = new IAttachmentHolder() {
        // Builds a new default on each call, so changes made to the returned value are never seen
        // again.
        @Override
        public <T> T getData(Supplier<AttachmentType<T>> type) {
            return type.get().createDefault();
        }
    };

    <T> T getData(Supplier<AttachmentType<T>> type);
}
