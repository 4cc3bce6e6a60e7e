package com.selvitec.avatar.client;

import net.minecraft.network.chat.Component;

/**
 * The name an avatar is shown with, in place of the player's own.
 *
 * <p>It may be read and written from different threads, so it is stored as a
 * reference that is swapped whole, never built in place.
 */
public final class AvatarNameplate {
	/** A nameplate is at most this many characters. */
	public static final int MAX_CHARS = 32;

	/**
	 * Starts as "" so get() returns a string even before set is first called.
	 */
	private static volatile String text = "";

	private static volatile Component component;

	private AvatarNameplate() {
	}

	/**
	 * @param chars a visible name; at most {@link #MAX_CHARS}, and empty to show none
	 */
	public static synchronized void set(final String chars) {
		// Length is counted in UTF-16 units, as String.length measures it.
		if (chars.length() > MAX_CHARS) {
			throw new IllegalArgumentException(
					"a nameplate is at most " + MAX_CHARS + " characters, not " + chars.length());
		}
		text = chars;
		// Empty text leaves no component, the same as clear(). A null component() therefore means
		// the player's own name is shown.
		component = chars.isEmpty() ? null : Component.literal(chars);
	}

	/**
	 * The player's own name is shown again.
	 */
	public static synchronized void clear() {
		text = "";
		component = null;
	}

	/**
	 * The current override, or an empty string when there is none.
	 */
	public static String get() {
		return text;
	}

	/**
	 * The override as a component, or {@code null} when there is none.
	 */
	public static Component component() {
		return component;
	}
}
