package com.selvitec.avatar.client;

import com.selvitec.avatar.avatar.Avatar;
import com.selvitec.avatar.lua.api.PingsAPI;
import com.selvitec.avatar.net.AvatarPing;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * The two ends of pings.
 *
 * <p>{@link #send} hands a ping to the network; the shape of the wire is owned
 * by {@link AvatarPing} and this is a thin skin over it.
 *
 * <p>{@link #deliver} runs the listening avatar's {@code received} callback with
 * the sender, name and text, under a fixed instruction budget.
 */
public final class AvatarPings {
	/**
	 * The pings API whose callback receives incoming pings, or null.
	 */
	private static volatile PingsAPI current;

	private AvatarPings() {
	}

	/**
	 * Point incoming pings at an avatar, or at nothing.
	 */
	public static void attach(final PingsAPI pings) {
		// Volatile, so a change made on one thread is seen by deliver on another.
		current = pings;
	}

	/**
	 * @param name what this ping is called
	 * @param text what it carries
	 * @return whether it was handed to the network, which is refused when the
	 *         server cannot receive it
	 * @throws IllegalArgumentException if the name or text cannot fit one packet
	 */
	public static boolean send(final String name, final String text) {
		// The size is checked before canSend, so an oversized ping throws even when the server
		// could not take it.
		if (!AvatarPing.fits(name, text)) {
			throw new IllegalArgumentException(
					"a ping's name is at most 32 bytes and its text at most 128");
		}
		// False when the server cannot receive this payload. Nothing is sent in that case.
		if (!ClientPlayNetworking.canSend(AvatarPing.UP)) {
			return false;
		}
		ClientPlayNetworking.send(new AvatarPing.Up(name, text));
		return true;
	}

	/**
	 * Hand a ping to the avatar that is listening.
	 *
	 * @param sender the player who sent it
	 * @param name   what they called it
	 * @param text   what they sent, which may be empty
	 */
	public static void deliver(final UUID sender, final String name, final String text) {
		// Read once, so the null check and the call below see the same API.
		final PingsAPI api = current;
		final Avatar avatar = AvatarSelection.current();
		if (api == null || avatar == null || avatar.luaRuntime == null) {
			return;
		}
		// Every delivery gets a fresh budget of 100000 instructions. The sender goes in as its
		// UUID string.
		avatar.luaRuntime.run(api.received(), new Avatar.Instructions(
				100000),
				sender.toString(), name, text);
	}
}
