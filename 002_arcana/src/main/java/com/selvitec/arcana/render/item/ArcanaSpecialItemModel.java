/*
 * Maps the "renderer" string from an item model definition to a concrete special renderer.
 * MAP_CODEC decodes that single string field into Unbaked. When the model is baked, bake switches
 * on the string and builds the matching renderer, and several names reuse one renderer class with
 * a different model or numeric arguments. Unknown names fall back to a renderer that draws
 * nothing, so a misspelt name gives an invisible item rather than an error.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.render.RenderBaseItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Holds the special item model type registered as selvitec:magical_item; it is never instantiated.
 */
public final class ArcanaSpecialItemModel {
	public static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath("selvitec", "magical_item");

	/**
	 * Private constructor: the class only groups the nested types and the type id.
	 */
	private ArcanaSpecialItemModel() {}

	/**
	 * Carries the raw renderer name from the model file; choosing the actual renderer is left to
	 * bake.
	 */
	public record Unbaked(String renderer) implements SpecialModelRenderer.Unbaked<MagicalItemRenderState> {
		/**
		 * xmap works both ways: decoding wraps the string in Unbaked, and encoding reads it back
		 * through renderer(). The expected shape is therefore an object with one string field
		 * named renderer.
		 */
		public static final MapCodec<Unbaked> MAP_CODEC = Codec.STRING.fieldOf("renderer").xmap(Unbaked::new, Unbaked::renderer);

		@Override
		public MapCodec<? extends SpecialModelRenderer.Unbaked<MagicalItemRenderState>> type() {
			return MAP_CODEC;
		}

		@Override
		public SpecialModelRenderer<MagicalItemRenderState> bake(SpecialModelRenderer.BakingContext context) {
			// Each bake call returns a fresh renderer instance. The name must match a case
			// exactly, including letter case.
			return switch (renderer) {
				case "kingsbrand" -> new KingsbrandRenderer();
				case "mistmother" -> new MistmotherRenderer();
				case "usurpers_edge" -> new UsurpersEdgeRenderer();
				// Variant names pass a different RenderBaseItem model into the same renderer class
				// as the base name.
				case "usurpers_edge_blocking" -> new UsurpersEdgeRenderer(RenderBaseItem.usurpersEdgeBlocking);
				// Block-entity backed renderers take the client's block entity render dispatcher
				// from Minecraft.getInstance() and the entity model set from the baking context.
				case "fog_projector" -> new FogProjectorItemStackRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), context.entityModelSet());
				case "arcane_circle_projector" -> new ArcaneCircleProjectorItemStackRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), context.entityModelSet());
				case "arcane_circle" -> new ArcaneCircleItemStackRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), context.entityModelSet());
				case "mana_circuit" -> new ManaCircuitItemStackRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), context.entityModelSet());
				// Built with the same class and arguments as "mana_circuit", so both names render
				// identically.
				case "mana_circuit_magitech" -> new ManaCircuitItemStackRenderer(Minecraft.getInstance().getBlockEntityRenderDispatcher(), context.entityModelSet());
				case "staff_sage" -> new StaffSageRenderer();
				case "scroll_case" -> new ScrollCaseRenderer();
				case "scroll_case_1" -> new ScrollCaseRenderer(RenderBaseItem.scroll_case1);
				case "scroll_case_2" -> new ScrollCaseRenderer(RenderBaseItem.scroll_case2);
				case "scroll_case_3" -> new ScrollCaseRenderer(RenderBaseItem.scroll_case3);
				case "scroll_case_ister" -> new ScrollCaseRenderer(RenderBaseItem.scrollCaseIster);
				case "scroll_case_first_art" -> new ScrollCaseFirstArtRenderer();
				case "scroll_case_first_art_1" -> new ScrollCaseFirstArtRenderer(RenderBaseItem.scrollCaseFirstArt1);
				case "scroll_case_first_art_2" -> new ScrollCaseFirstArtRenderer(RenderBaseItem.scrollCaseFirstArt2);
				case "scroll_case_first_art_3" -> new ScrollCaseFirstArtRenderer(RenderBaseItem.scrollCaseFirstArt3);
				case "scroll_case_first_art_ister" -> new ScrollCaseFirstArtRenderer(RenderBaseItem.scrollCaseFirstArtIster);
				case "mystic_staff" -> new MysticStaffRenderer();
				case "replica" -> new ReplicaRenderer();
				case "replica_blocking" -> new ReplicaRenderer(RenderBaseItem.replicaBlocking);
				case "isle_spire" -> new IsleSpireRenderer();
				case "pactbreaker" -> new PactbreakerRenderer();
				case "spatial_disorientation_staff" -> new SpatialStaffRenderer();
				case "hoard_gate_gauntlet" -> new HoardGateGauntletRenderer();
				case "weapon_projectile_bow" -> new WeaponProjectileBowRenderer();
				// The three pull stages differ in their model and in the float argument: 0.33,
				// 0.72 and 1.0.
				case "weapon_projectile_bow_pulling_0" -> new WeaponProjectileBowRenderer(RenderBaseItem.pulling0, 0.33f);
				case "weapon_projectile_bow_pulling_1" -> new WeaponProjectileBowRenderer(RenderBaseItem.pulling1, 0.72f);
				case "weapon_projectile_bow_pulling_2" -> new WeaponProjectileBowRenderer(RenderBaseItem.pulling2, 1.0f);
				case "matchlock" -> new MatchlockRenderer();
				// Each matchlock name fixes a different set of numeric constructor arguments for
				// the same renderer. The right-hand and left-hand first-person "use" entries below
				// pass identical values.
				case "matchlock_ground" -> new MatchlockRenderer(-0.25, 1.2, 0.5, 90.0f, 45.0f, 0.0f, 1.0f);
				case "matchlock_tp_idle" -> new MatchlockRenderer(0.5, 1.5, 0.5, 0.0f, -90.0f, 90.0f, 1.0f);
				case "matchlock_tp_use" -> new MatchlockRenderer(0.5, 0.5, -0.7, 0.0f, 0.0f, 90.0f, 1.0f);
				case "matchlock_fp_r_idle" -> new MatchlockRenderer(0.3, 0.8, -1.0, 0.0f, 0.0f, 90.0f, 1.8f);
				case "matchlock_fp_r_use" -> new MatchlockRenderer(0.5, 0.4, -0.4, 0.0f, -7.0f, 90.0f, 1.8f);
				case "matchlock_fp_l_idle" -> new MatchlockRenderer(0.7, 0.8, -1.0, 0.0f, 0.0f, 90.0f, 1.8f);
				case "matchlock_fp_l_use" -> new MatchlockRenderer(0.5, 0.4, -0.4, 0.0f, -7.0f, 90.0f, 1.8f);
				case "playwright" -> new PlaywrightRenderer();
				// Like the matchlock entries, each playwright name passes its own fixed numeric
				// arguments to one renderer class.
				case "playwright_gui" -> new PlaywrightRenderer(0.25, 0.2, 0.5, 30.0f, 60.0f, 0.0f, 0.6f);
				case "playwright_ground" -> new PlaywrightRenderer(0.5, 0.85, 0.7, 180.0f, 0.0f, 0.0f, 0.4f);
				case "playwright_tp" -> new PlaywrightRenderer(0.5, 0.65, 0.5, 180.0f, 0.0f, 0.0f, 0.4f);
				case "playwright_fp_right" -> new PlaywrightRenderer(0.4, 0.85, 0.5, 180.0f, 90.0f, 0.0f, 0.7f);
				case "playwright_fp_left" -> new PlaywrightRenderer(0.2, 0.85, 0.5, 180.0f, 90.0f, 0.0f, 0.7f);
				case "proximity_projection_keys" -> new ProximityProjectionKeysRenderer();
				// Any name not listed above ends up here.
				default -> new MissingRenderer();
			};
		}
	}

	/**
	 * Renderer that draws nothing and reports no extents. Its extractArgument returns null, so its
	 * submit only ever receives null.
	 */
	private static final class MissingRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
		@Override
		public void submit(@Nullable MagicalItemRenderState renderData, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, int packedOverlay, boolean hasFoil, int outlineColor) {
		}

		@Override
		public void getExtents(Consumer<Vector3fc> output) {
		}

		@Override
		public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
			return null;
		}
	}
}
