/*
 * Resolves attachment data for any holder. Only get checks for IAttachmentHolder, which answers
 * through its own getData; has, set and remove always cast the holder to Fabric's
 * AttachmentTarget. Each path calls fabric(), so the type must be registered first.
 */
package com.selvitec.arcana.platform.attachment;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;

/**
 * Uniform attachment access: an {@link IAttachmentHolder} is read through its own getter, any other holder through
 * Fabric's attached data.
 */
public final class Attachments {
    private Attachments() {}

    public static <T> T get(Object holder, Supplier<AttachmentType<T>> type) {
        if (holder instanceof IAttachmentHolder view) {
            return view.getData(type);
        }
        // Fabric fills a missing value from the initializer that register set, so this returns the
        // type's default rather than null.
        return ((AttachmentTarget) holder).getAttachedOrCreate(type.get().fabric());
    }

    public static boolean has(Object holder, Supplier<? extends AttachmentType<?>> type) {
        // Needs a holder that is an AttachmentTarget.
        return ((AttachmentTarget) holder).hasAttached(type.get().fabric());
    }

    public static <T> T set(Object holder, Supplier<AttachmentType<T>> type, T data) {
        return ((AttachmentTarget) holder).setAttached(type.get().fabric(), data);
    }

    public static <T> T remove(Object holder, Supplier<AttachmentType<T>> type) {
        return ((AttachmentTarget) holder).removeAttached(type.get().fabric());
    }
}
