package com.selvitec.avatar.client;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.avatar.Avatar;
import com.selvitec.avatar.avatar.local.LocalAvatarLoader;
import com.selvitec.avatar.render.AvatarDrawSettings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * The local player's current avatar: the one whose model replaces theirs.
 */
public final class AvatarSelection {

	/**
	 * Published without a lock, so an avatar is returned whole or not at all.
	 */
	private static volatile Avatar current;

	/**
	 * The folder it was chosen from, or null before one is chosen.
	 */
	private static volatile Path currentFolder;

	/**
	 * The model's texture groups, or null before an avatar is chosen.
	 */
	private static volatile List<AvatarModels.Group> currentGeometry;

	/**
	 * The bones of the chosen avatar, or nothing when none is chosen.
	 */
	private static volatile AvatarRig currentRig;

	private AvatarSelection() {
	}

	/**
	 * Use the local avatar in {@code folder} as the local player's model.
	 *
	 * @param folder where the avatar is 
	 * @throws IOException if the avatar could not be read
	 */
	public static void select(final Path folder) throws IOException {
		// The avatar is owned by the logged-in profile.
		final UUID owner = Minecraft.getInstance().getUser().getProfileId();
		final AvatarModels.Built built = AvatarModels.build(folder);
		// Set before the scripts run, since their first pass may read the folder and play the rig;
		// put back when the avatar cannot be read, so they still match the current avatar.
		final Path oldFolder = currentFolder;
		final List<AvatarModels.Group> oldGeometry = currentGeometry;
		final AvatarRig oldRig = currentRig;
		currentFolder = folder;
		currentGeometry = built.groups();
		currentRig = built.rig();

		// Cleared before the new avatar loads, so no entries from the previous one remain.
		AvatarWheel.clear();
		try {
			current = LocalAvatarLoader.loadAvatar(folder, owner);
		} catch (final IOException e) {
			currentFolder = oldFolder;
			currentGeometry = oldGeometry;
			currentRig = oldRig;
			throw e;
		}
		final List<String> names = new ArrayList<>();
		// One texture name per group, in group order.
		for (final AvatarModels.Group group : currentGeometry) names.add(group.name());
		AvatarDrawSettings.setTextureNames(names);
		AvatarSounds.loadOwn(folder);
		// Uploaded last, only after every local load above has succeeded. An IOException earlier
		// means nothing is uploaded.
		AvatarSync.upload(folder);
		SelvitecMod.LOGGER.info("Local avatar chosen: {} ({} texture groups)", folder.getFileName(), currentGeometry.size());
	}

	/**
	 * The current avatar, or null when the local player has replaced none.
	 */
	public static Avatar current() {
		return current;
	}

	/**
	 * The folder the current avatar was chosen from, or null.
	 */
	public static Path currentFolder() {
		return currentFolder;
	}

	/**
	 * The chosen avatar's bones, or null without an avatar.
	 */
	public static AvatarRig rig() {
		return currentRig;
	}

	/**
	 * The groups of the current avatar's model, or null without one.
	 */
	public static List<AvatarModels.Group> geometry() {
		return currentGeometry;
	}
}
