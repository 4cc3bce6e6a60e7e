package com.selvitec.creature.masked;

import com.selvitec.SelvitecMaxMod;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.entity.player.Player;

/**
 * Persists each player's pack — the player-owned Sunmask Raider
 * followers — on the player via a Fabric data attachment.
 */
public final class MaskedPackAttachments {

	/** Follower UUIDs of the pack, persisted and synced to clients. */
	public static final AttachmentType<List<UUID>> FOLLOWERS = AttachmentRegistry.create(
			SelvitecMaxMod.id("masked_pack"),
			builder -> builder
					.persistent(Codec.list(UUIDUtil.CODEC))
					.syncWith(ByteBufCodecs.collection(ArrayList::new, UUIDUtil.STREAM_CODEC),
							AttachmentSyncPredicate.all()));

	private MaskedPackAttachments() {}

	/**
	 * Calling this loads the class, whose static initializer registers FOLLOWERS.
	 */
	public static void init() {
	}

	/** A mutable, defensive copy of the player's pack. */
	public static List<UUID> members(Player player) {
		// With no attachment, this returns an empty list. Edits to the returned list do not reach
		// the player until they are written back with setAttached.
		return new ArrayList<>(player.getAttachedOrElse(FOLLOWERS, List.of()));
	}

	public static void add(Player player, UUID follower) {
		List<UUID> list = members(player);
		// Duplicates are ignored, so each follower counts once toward the cap.
		if (!list.contains(follower)) {
			list.add(follower);
			// Writing back the edited copy is what stores and syncs the change.
			player.setAttached(FOLLOWERS, list);
		}
	}

	public static void remove(Player player, UUID follower) {
		List<UUID> list = members(player);
		// The list is written only if it changed; unknown UUIDs leave the attachment untouched.
		if (list.remove(follower)) {
			player.setAttached(FOLLOWERS, list);
		}
	}
}
