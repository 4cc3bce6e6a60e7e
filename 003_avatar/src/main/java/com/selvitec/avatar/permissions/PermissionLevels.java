package com.selvitec.avatar.permissions;

/**
 * The defaults for how an uploaded avatar is treated: the level a player reports to the server,
 * and the ceiling the server refuses to let anyone exceed.
 */
public final class PermissionLevels {

    /** The highest level the server will grant; higher requests are clamped to it. */
    public static final Permissions.Category SERVER_CAP = Permissions.Category.HIGH;

    /** The largest bundle the server will carry, for every level. */
    public static final int MAX_AVATAR_BYTES = 256 * 1024;

    private PermissionLevels() {}

    /**
     * The level a wire index names, or null when it names none of them.
     *
     * <p>Null rather than {@link Permissions.Category#DEFAULT}, so that an unknown index can be
     * rejected instead of being treated as a default.
     */
    public static Permissions.Category fromIndex(int index) {
        for (Permissions.Category category : Permissions.Category.values()) {
            if (category.index == index) return category;
        }
        return null;
    }

    /**
     * {@code requested}, kept at or under {@code cap}.
     *
     * @return {@code cap} when {@code requested} ranks above it, {@code requested} otherwise
     */
    public static Permissions.Category clamp(Permissions.Category requested, Permissions.Category cap) {
        return requested.index <= cap.index ? requested : cap;
    }

    /** Whether the server will carry a bundle of this size at all. */
    public static boolean acceptsSize(int bytes) {
        return bytes >= 0 && bytes <= MAX_AVATAR_BYTES;
    }
}
