package com.selvitec.avatar.client;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.utils.IOUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picks which local avatar to load.
 *
 * <p>One button per avatar folder under the Selvitec directory's {@code avatars}
 * folder that holds an {@code avatar.json}.
 */
public class AvatarPickerScreen extends Screen {

	/**
	 * The screen this was opened from; closing returns here.
	 */
	private final Screen parent;

	/**
	 * The folders offered, refreshed whenever the screen is (re)initialised.
	 */
	private final List<Path> folders = new ArrayList<>();

	public AvatarPickerScreen(final Screen parent) {
		super(Component.translatable("selvitec.avatar.picker.title"));
		this.parent = parent;
	}

	/**
	 * The folders under the {@code avatars} folder that each hold an avatar.json.
	 * The {@code avatars} folder is created if it does not exist.
	 */
	public static List<Path> listAvatarFolders() {
		// The folder is created first, so listing works even on the first run.
		final Path root = SelvitecMod.getSelvitecDirectory().resolve("avatars");
		IOUtils.createDirIfNeeded(root);
		final List<Path> found = new ArrayList<>();
		for (final Path entry : IOUtils.listPaths(root)) {
			// Loose files, and folders without an avatar.json, are skipped.
			if (Files.isDirectory(entry) && Files.isRegularFile(entry.resolve("avatar.json"))) {
				found.add(entry);
			}
		}
		return found;
	}

	@Override
	protected void init() {
		// init runs again whenever the screen is rebuilt. Clearing first stops the list and its
		// buttons from doubling.
		folders.clear();
		folders.addAll(listAvatarFolders());
		final int x = this.width / 2 - 100;
		int y = this.height / 4;
		for (final Path folder : folders) {
			this.addRenderableWidget(Button.builder(Component.literal(folder.getFileName().toString()), button -> this.choose(folder))
					.bounds(x, y, 200, 20)
					.build());
			// A 20-pixel button on a 24-pixel step leaves a 4-pixel gap between rows.
			y += 24;
		}
		this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
				.bounds(this.width / 2 - 100, this.height - 40, 200, 20)
				.build());
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		// The title sits 20 pixels above the first row of buttons.
		graphics.text(this.font, this.title, (this.width - this.font.width(this.title)) / 2, this.height / 4 - 20, 0xFFFFFFFF, true);
		if (this.folders.isEmpty()) {
			final Component empty = Component.translatable("selvitec.avatar.picker.empty");
			graphics.text(this.font, empty, (this.width - this.font.width(empty)) / 2, this.height / 4, 0xFFC0C0C0, true);
		}
	}

	private void choose(final Path folder) {
		try {
			// A failed load is only logged, and the screen closes either way.
			AvatarSelection.select(folder);
		} catch (final IOException e) {
			SelvitecMod.LOGGER.warn("Could not load the chosen avatar from {}", folder, e);
		}
		this.onClose();
	}

	@Override
	public void onClose() {
		// Returns to the screen this was opened from, not straight to the game.
		this.minecraft.gui.setScreen(this.parent);
	}

	/**
	 * The game keeps running while this screen is open.
	 */
	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
