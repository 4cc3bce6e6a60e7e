// Stand-in for Fabric API's AttachmentTarget: something (an entity) that holds attached data by type; stored in a per-object map.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public interface AttachmentTarget {
    /** Storage of every target's attachments (identity of the target is its key). */
    final class Store {
        private static final Map<AttachmentTarget, Map<AttachmentType<?>, Object>> DATA =
                Collections.synchronizedMap(new WeakHashMap<>());

        private Store() {
        }

        public static Map<AttachmentType<?>, Object> of(AttachmentTarget target, boolean create) {
            target = target.attachmentHolder();
            if (create) return DATA.computeIfAbsent(target, t -> new HashMap<>());
            Map<AttachmentType<?>, Object> map = DATA.get(target);
            return map == null ? Map.of() : map;
        }
    }

    /**
     * The object this target's attachments are kept under: itself, unless several objects stand
     * for one thing of the game (the stand-in makes a new chunk object on each look-up).
     */
    default AttachmentTarget attachmentHolder() {
        return this;
    }

    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) Store.of(this, false).get(type);
    }

    default <A> A getAttachedOrThrow(AttachmentType<A> type) {
        return Objects.requireNonNull(getAttached(type), () -> "No attachment " + type.identifier());
    }

    default <A> A getAttachedOrSet(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        if (value != null) return value;
        setAttached(type, defaultValue);
        return defaultValue;
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type, Supplier<A> initializer) {
        A value = getAttached(type);
        if (value != null) return value;
        A created = initializer.get();
        setAttached(type, created);
        return created;
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        Supplier<A> init = type.initializer();
        if (init == null) throw new IllegalArgumentException("Attachment " + type.identifier() + " has no initializer");
        return getAttachedOrCreate(type, init);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue;
    }

    default <A> A getAttachedOrGet(AttachmentType<A> type, Supplier<A> defaultValue) {
        A value = getAttached(type);
        return value != null ? value : defaultValue.get();
    }

    /** Sets (or with null removes) the value; returns the previous one. */
    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        if (value == null) return removeAttached(type);
        return (A) Store.of(this, true).put(type, value);
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return Store.of(this, false).containsKey(type);
    }

    @SuppressWarnings("unchecked")
    default <A> A removeAttached(AttachmentType<A> type) {
        Map<AttachmentType<?>, Object> map = Store.of(this, false);
        return map.isEmpty() ? null : (A) map.remove(type);
    }

    default <A> A modifyAttached(AttachmentType<A> type, UnaryOperator<A> modifier) {
        return setAttached(type, modifier.apply(getAttached(type)));
    }
}
