/*
 * Wires up the mod's client side at startup. It loads the settings and points the ClientBridge
 * hooks at Scene.begin and ClientRecipes.match. It registers the key mappings, the baked-model
 * wrapper, the block-entity and picture-in-picture renderers, the player prop layer, the HUD
 * overlay and one receiver per network payload. Each end of client tick advances the scene and the
 * campfire hint, handles settings key presses and prunes furnace entries every 40 game ticks.
 * Chunk unloads, player unloads and disconnects purge the static client caches, and screenOpening
 * lets callers hold back a screen during a scene.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.ClientBridge;
import com.selvitec.cinematic.net.AtStationPayload;
import com.selvitec.cinematic.net.EnchantDisplayPayload;
import com.selvitec.cinematic.net.EnchantFxPayload;
import com.selvitec.cinematic.net.FurnaceContentsPayload;
import com.selvitec.cinematic.net.FurnaceStatePayload;
import com.selvitec.cinematic.net.MenuDisplayPayload;
import com.selvitec.cinematic.net.MenuFxPayload;
import com.selvitec.cinematic.net.RecipeSyncPayload;
import com.selvitec.cinematic.net.SessionClosePayload;
import com.selvitec.cinematic.net.TableContentsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityTypes;

public final class CinematicClient implements ClientModInitializer {

	@Override
	@SuppressWarnings("unchecked")
	public void onInitializeClient() {
		// Settings are loaded before anything else is registered, so the rest of startup runs
		// after the settings file has been read.
		Settings.SPEC.load();
		CinematicPipelines.initialize();

		// Code outside the client package reaches the client through ClientBridge; this assignment
		// sends station use to Scene.begin.
		ClientBridge.useStation = Scene::begin;

		// Default keys, bindable in Controls.
		KeyMappingHelper.registerKeyMapping(CampfireHint.SIT);
		KeyMappingHelper.registerKeyMapping(FreeLook.LOOK);
		KeyMappingHelper.registerKeyMapping(CinematicKeys.SETTINGS);

		// Wraps each baked block model with its station-aware variant.
		ModelLoadingPlugin.register(context -> context.modifyBlockModelAfterBake().register(
				(ModelModifier.AfterBakeBlock) (model, baked) -> StationModels.wrap(model, baked.state())));

		BlockEntityRendererRegistry.register(BlockEntityTypes.BREWING_STAND, BrewingBottles::new);
		BlockEntityRendererRegistry.register(BlockEntityTypes.CHISELED_BOOKSHELF, ShelfLayoutBooks::new);

		PictureInPictureRendererRegistry.register(context -> new LoomFlags.Renderer());

		// The hammer in the hand of a player at an anvil, seen by everyone.
		LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
			// Only player renderers get the layer. The unchecked cast, which is the reason for the
			// method's suppression, assumes that a player renderer's parent uses AvatarRenderState
			// with PlayerModel.
			if (entityType == EntityTypes.PLAYER) {
				helper.register(new PropLayer((RenderLayerParent<AvatarRenderState, PlayerModel>) renderer));
			}
		});

		// The overlay is appended after the HUD elements already registered.
		HudElementRegistry.addLast(Cinematic.id("overlay"), (gui, delta) -> Overlay.render(gui));

		ClientBridge.clientRecipe = ClientRecipes::match;

		// Each receiver hands its payload to a static handler. Recipe sync goes to ClientRecipes
		// and every other payload goes through ClientPayloads.
		ClientPlayNetworking.registerGlobalReceiver(RecipeSyncPayload.TYPE,
				(payload, context) -> ClientRecipes.accept(payload));
		ClientPlayNetworking.registerGlobalReceiver(TableContentsPayload.TYPE,
				(payload, context) -> ClientPayloads.tableContents(payload));
		ClientPlayNetworking.registerGlobalReceiver(FurnaceContentsPayload.TYPE,
				(payload, context) -> ClientPayloads.furnaceContents(payload));
		ClientPlayNetworking.registerGlobalReceiver(FurnaceStatePayload.TYPE,
				(payload, context) -> ClientPayloads.furnaceState(payload));
		ClientPlayNetworking.registerGlobalReceiver(EnchantDisplayPayload.TYPE,
				(payload, context) -> ClientPayloads.enchantDisplay(payload));
		ClientPlayNetworking.registerGlobalReceiver(EnchantFxPayload.TYPE,
				(payload, context) -> ClientPayloads.enchantFx(payload));
		ClientPlayNetworking.registerGlobalReceiver(MenuDisplayPayload.TYPE,
				(payload, context) -> ClientPayloads.menuDisplay(payload));
		ClientPlayNetworking.registerGlobalReceiver(MenuFxPayload.TYPE,
				(payload, context) -> ClientPayloads.menuFx(payload));
		ClientPlayNetworking.registerGlobalReceiver(SessionClosePayload.TYPE,
				(payload, context) -> ClientPayloads.close(payload));
		ClientPlayNetworking.registerGlobalReceiver(AtStationPayload.TYPE,
				(payload, context) -> ClientPayloads.atStation(payload));

		ClientTickEvents.END_CLIENT_TICK.register(mc -> {
			Scene.tick();
			CampfireHint.tick();
			while (CinematicKeys.SETTINGS.consumeClick()) mc.gui.setScreen(new SettingsScreen(mc.gui.screen()));

			// Game time counts ticks, so the modulo runs prune once every 40 ticks, which is two
			// seconds at 20 ticks per second. The null check skips ticks when no level is loaded.
			if (mc.level != null && mc.level.getGameTime() % 40L == 0L) {
				ClientFurnaces.prune(mc.level);
			}
		});

		// Every cache keyed by block position drops its entries inside the unloaded chunk.
		ClientChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> {
			ClientTables.unloadChunk(chunk.getPos());
			ClientFurnaces.unloadChunk(chunk.getPos());
			ClientEnchants.unloadChunk(chunk.getPos());
			ClientMenus.unloadChunk(chunk.getPos());
			ShelfBooks.unloadChunk(chunk.getPos());
			ShelfLayoutBooks.unloadChunk(chunk.getPos());
		});

		ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
			if (entity instanceof Player) {
				// Boxing the id makes this the remove-by-object call rather than any int-index
				// overload.
				ClientPayloads.AT_STATION.remove(Integer.valueOf(entity.getId()));
				ClientMenus.forgetEntity(entity.getId());
				ShelfBooks.forgetEntity(entity.getId());
			}
		});

		// Disconnect wipes all client state; the join handler does nothing.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> clear());
		ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> {
		});
	}

	/**
	 * Decides whether a screen opening during a scene should be held back. The
	 * station's own menu screen and the inventory are kept out; any other
	 * non-pause screen while the scene is active drops the scene.
	 */
	public static boolean screenOpening(final Screen next) {
		// With no scene running, or when the scene's own screen opens, nothing is intercepted.
		if (!Scene.active() || next instanceof SceneScreen) {
			return false;
		}

		final LocalPlayer player = Minecraft.getInstance().player;
		// This case matches the screen for the menu the player currently has open, at a station
		// kind that uses menus; that screen is held back.
		if (next instanceof MenuAccess<?> menuScreen && Scene.station.kind().usesMenu() && player != null
				&& menuScreen.getMenu() == player.containerMenu) {
			return true;
		}

		if (next instanceof InventoryScreen) {
			return true;
		}

		// Only the ACTIVE phase is affected. Closing to no screen and pause screens leave the
		// scene running, while any other screen ends it and still opens (the method returns
		// false).
		if (Scene.phase == Scene.Phase.ACTIVE && next != null && !next.isPauseScreen()) {
			Scene.drop();
		}
		return false;
	}

	/**
	 * Drops the scene and resets every static client cache, recipe state, sparks and payload
	 * state; disconnect calls this.
	 */
	public static void clear() {
		Scene.drop();
		ClientRecipes.clear();
		ClientTables.clear();
		ClientFurnaces.clear();
		ClientEnchants.clear();
		ClientMenus.clear();
		ShelfBooks.clear();
		ShelfLayoutBooks.clear();
		Fx.clearSparks();
		ScenePass.drainStale();
		ClientPayloads.clear();
	}
}
