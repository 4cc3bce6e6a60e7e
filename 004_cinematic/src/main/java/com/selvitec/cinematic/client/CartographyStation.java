package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class CartographyStation extends SurfaceStation<CartographyTableMenu> {
	// Slot centres on the desk top: the map first, then the addition.
	static final double[][] LAYOUT = {{-0.04, 0.04}, {0.34, -0.1}};

	// Height of the hand above the desk top.
	static final double HAND_Y = 0.062;

	static final float MAP_SIZE = 0.5F;       // the map's big sheet, as laid 3D
	static final float ADDITION_SIZE = 0.24F; // paper / panes / maps laid small beside it

	/** Length of the working animation. */
	public static final double WORK_LENGTH = 2.1;
	// Point in the work where the result is taken out of the table.
	static final double BEAT = 1.55;

	// How far the hand is pulled back from the aim point along the reach.
	static final double ITEM_REACH = 0.075;
	static final double LEAN_BACK = 0.7; // camera distance out from the desk
	static final double LEAN_UP = 0.64;

	/** Walks to a spot just off the desk's working side, unless already standing there. */
	@Override
	public List<Vec3> approach(LocalPlayer player) {
		// The stand spot is 0.86 out from the desk centre on the working side, at the player's own
		// height. A gap under 0.06 counts as already there.
		Vec3 stand = new Vec3(top.x + side.getStepX() * 0.86, player.getY(), top.z + side.getStepZ() * 0.86);
		boolean walk = Math.hypot(stand.x - player.getX(), stand.z - player.getZ()) > 0.06;
		return walk ? List.of(stand) : List.of();
	}

	@Override
	public boolean worksAtAnAngle() {
		return true;
	}

	// The camera leans out over the desk and looks down onto it.
	@Override
	public CameraRig.Pose lean() {
		Vec3 at = top.add(side().scale(LEAN_BACK)).add(0.0, LEAN_UP, 0.0);
		// The camera looks down at about atan2(0.64, 0.72) = 41.6 degrees.
		float pitch = (float) Math.toDegrees(Math.atan2(LEAN_UP, 0.72));
		return new CameraRig.Pose(at, side.getOpposite().toYRot(), pitch, 0.0F);
	}

	@Override
	public Vec3 rest(boolean right) {
		return top.add(side().scale(0.4)).add(right().scale(right ? 0.26 : -0.26)).add(0.0, HAND_Y, 0.0);
	}

	public final Vec3 top;

	public enum Target { NONE, PLACE, ITEM }

	public Target target = Target.NONE;
	/**
	 * -1 means no slot.
	 */
	public int hoverSlot = -1;
	private int placeSlot = -1;

	public CartographyStation(BlockPos pos, Direction side) {
		super(pos, side, CartographyTableMenu.class, 2);
		this.top = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
	}

	@Override
	public StationKind kind() {
		return StationKind.CARTOGRAPHY;
	}

	@Override
	public Vec3 center() {
		return top;
	}

	@Override
	public SoundEvent touchSound() {
		return SoundEvents.WOOD_STEP;
	}

	static Vec3 slotPoint(Vec3 top, Direction side, int slot) {
		return SurfaceLayouts.current(StationKind.CARTOGRAPHY).point(StationKind.CARTOGRAPHY, top, side, slot);
	}

	@Override
	float heldItemScale() {
		// The held item is scaled to the slot it will go to, else to the hovered slot.
		return heldItemScale(placeSlot >= 0 ? placeSlot : hoverSlot);
	}

	@Override
	public void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
		gridEditor.renderWorld(pose, buffers, camera, light);
		// Marks the slot the carried item is aimed at, sized to that slot.
		if (gridEditor.visible() || target != Target.PLACE || aim == null) {
			return;
		}
		// The pulse swings between 0.12 and 0.24.
		float p = (float) (0.18 + 0.06 * Math.sin(Scene.clock() * 5.0));
		// Warm where the carried item fits, red where it is refused.
		boolean ok = placeSlot >= 0;
		// A refused item gets the small addition-sized ring, whatever slot it is over.
		EnchantFx.disc(pose, buffers, camera, aim.add(0, 0.004, 0),
				placeSlot == 0 ? 0.26 * surfaceScale(0) : 0.12 * surfaceScale(1), 0.0,
				EnchantFx.GLOW, p, ok ? p * 0.8F : p * 0.2F, ok ? p * 0.6F : p * 0.2F);
	}

	@Override
	public void updateCursor(boolean overPanel) {
		clearCursor();
		if (overPanel || gridEditor.editing() || menu() == null || moving()) {
			return;
		}
		if (!geometry().equals(SurfaceAppearance.VANILLA)) {
			int s = surfaceSlot(Hands.carried().isEmpty());
			if (s >= 0) {
				if (Hands.carried().isEmpty()) {
					target = Target.ITEM;
					hoverSlot = s;
					aim = restPoint(s);
				} else {
					target = Target.PLACE;
					placeSlot = slotFor(Hands.carried(), s);
					// A refused item aims at the hovered slot, an accepted one at the slot it goes to.
					aim = restPoint(placeSlot < 0 ? s : placeSlot);
				}
			}
			return;
		}
		ItemStack carried = Hands.carried();
		double[] mouse = Picking.mouseGui();
		// Empty hand: the addition is checked before the map.
		if (carried.isEmpty()) {
			// The first hit returns, so where the two pick radii overlap the addition wins. Empty
			// slots are never picked.
			for (int i = 1; i >= 0; i--) {
				if (!slot(i).isEmpty() && GrindstoneStation.under(mouse, restPoint(i), i == 0 ? 0.20 : 0.10)) {
					target = Target.ITEM;
					hoverSlot = i;
					aim = restPoint(i);
					return;
				}
			}
			return;
		}
		// Carrying: only hits on the desk top count, the nearer slot wins.
		Vec3 hit = Picking.cursorOnPlane(top.y);
		// Hits more than 0.52 from the centre on either axis fall outside the desk top and are
		// ignored.
		if (hit == null || Math.abs(hit.x - top.x) > 0.52 || Math.abs(hit.z - top.z) > 0.52) {
			return;
		}
		// On an exact tie the addition slot wins.
		int s = hit.distanceToSqr(restPoint(0)) < hit.distanceToSqr(restPoint(1)) ? 0 : 1;
		target = Target.PLACE;
		placeSlot = slotFor(carried, s);
		aim = restPoint(placeSlot < 0 ? s : placeSlot);
	}

	@Override
	public void clearCursor() {
		super.clearCursor();
		target = Target.NONE;
		hoverSlot = -1;
		placeSlot = -1;
	}

	@Override
	public Vec3 handTarget(Vec3 aim, Vec3 shoulder, boolean carrying, double tap) {
		Vec3 reach = new Vec3(aim.x - shoulder.x, 0, aim.z - shoulder.z).normalize();
		// Carried items hang higher over the desk; an empty hand dips closer to it.
		double hover = carrying ? ITEM_REACH : 0.045;
		// Example: carrying with no tap, the hand sits 0.062 + 0.075 = 0.137 above the aim. Empty
		// and fully tapped, it sits 0.062 + 0.045 - 0.06 = 0.047 above. Either way it is pulled
		// 0.075 back toward the shoulder.
		return aim.add(0, HAND_Y + hover - 0.06 * tap, 0).subtract(reach.scale(ITEM_REACH));
	}

	@Override
	public Vec3 heldItemPoint(Vec3 hand, Vec3 shoulder) {
		Vec3 reach = new Vec3(hand.x - shoulder.x, 0, hand.z - shoulder.z).normalize();
		// This undoes handTarget's pull-back, so the item sits at the aim point itself, 0.05 under
		// the hand.
		return hand.add(reach.scale(ITEM_REACH)).add(0, -0.05, 0);
	}

	@Override
	protected void act(int button, boolean shift) {
		switch (target) {
			case NONE -> {}
			case PLACE -> {
				if (placeSlot < 0) {
					deny();
					return;
				}
				slotClick(placeSlot, button, false);
				Scene.sound(SoundEvents.BOOK_PAGE_TURN, 0.5F, 1.2F);
			}
			case ITEM -> {
				// Only a left click on the map with a result waiting starts the work. Every other
				// click on a slot is passed on as a plain left click, keeping shift.
				if (button == 0 && hoverSlot == 0 && !slot(2).isEmpty()) {
					work(shift);
				} else {
					slotClick(hoverSlot, 0, shift);
				}
			}
		}
	}

	private ItemStack mapBefore = ItemStack.EMPTY;
	private ItemStack addition = ItemStack.EMPTY;
	private ItemStack result = ItemStack.EMPTY;
	private Work work = Work.ZOOM;
	private boolean toInventory;
	private boolean gleamed;

	private enum Work { ZOOM, LOCK, COPY }

	private void work(boolean shift) {
		// These copies are taken before the result is clicked out, because the slots change at the
		// beat while drawing still needs the old map and addition. The result keeps its full count
		// so a copy can be told apart by a count above 1.
		mapBefore = slot(0).copyWithCount(1);
		addition = slot(1).copyWithCount(1);
		result = slot(2).copy();
		// Anything that is neither paper nor a glass pane is treated as a copy.
		work = addition.is(Items.PAPER) ? Work.ZOOM : addition.is(Items.GLASS_PANE) ? Work.LOCK : Work.COPY;
		toInventory = shift;
		gleamed = false;
		Minecraft mc = Minecraft.getInstance();
		// The callback takes the result out of slot 2. It is a quick move when shift was held and
		// a pickup into the cursor otherwise. If slot 2 is already empty, the move is cancelled
		// instead of clicking an empty slot.
		startMove(WORK_LENGTH, BEAT, () -> {
			CartographyTableMenu table = (CartographyTableMenu) menu();
			if (slot(2).isEmpty()) {
				cancelMove();
				return;
			}
			mc.gameMode.handleContainerInput(table.containerId, 2, 0,
					toInventory ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, mc.player);
		});
		Scene.sound(SoundEvents.BOOK_PAGE_TURN, 0.7F, 0.9F);
	}

	private float mapSize() {
		return MAP_SIZE * surfaceScale(0);
	}

	private float additionSize() {
		return ADDITION_SIZE * surfaceScale(1);
	}

	private float additionYaw(double t) {
		// The turn runs over the same window as additionPos, so the addition lands already
		// matching the map's rotation.
		double start = Anim.inOutCubic(Anim.window(t, 0.1, 0.55));
		return ItemPlacer.awayYaw(side) + (float) (surfaceRotation(1) + (surfaceRotation(0) - surfaceRotation(1)) * start);
	}

	/** Where the addition sits during the work: lifted from its slot and carried onto the map. */
	private Vec3 additionPos(double t) {
		Vec3 from = restPoint(1);
		Vec3 to = switch (work) {
			case ZOOM -> restPoint(0).add(0, -0.002, 0);
			case LOCK -> restPoint(0).add(0, 0.012, 0);
			case COPY -> restPoint(0).add(surfaceRight(0).scale(-0.02)).add(surfaceOut(0).scale(0.02));
		};
		double k = Anim.inOutCubic(Anim.window(t, 0.1, 0.55));
		Vec3 pos = Anim.lerp(from, to, k);
		double arc = work == Work.LOCK ? 0.16 : 0.07; // the glass pane arcs higher
		return pos.add(0, arc * Anim.hump(k), 0);
	}

	@Nullable
	@Override
	public Vec3[] handsOverride() {
		double t = moveTime();
		if (t < 0) {
			return null;
		}
		// Right hand carries the addition in and lets go of it.
		double inHand = Anim.inOutCubic(Anim.window(t, 0.0, 0.12)) * (1 - Anim.inOutCubic(Anim.window(t, 0.60, 0.85)));
		Vec3 rightLocal = rest(true);
		Vec3 addPos = additionPos(t).add(surfaceOut(0).scale(0.075)).add(0, 0.082, 0);
		Vec3 right = Anim.lerp(rightLocal, addPos, inHand);
		// Left steadies the map at its corner until the result is taken.
		Vec3 steadyLocal = restPoint(0).add(surfaceRight(0).scale(-mapSize() * 0.40))
				.add(surfaceOut(0).scale(mapSize() * 0.35)).add(0, 0.072, 0);
		// The left hand lets go over 1.45 to 1.65, just after the beat.
		double steadies = Anim.inOutCubic(Anim.window(t, 0.05, 0.30))
				* (1 - Anim.inOutCubic(Anim.window(t, 1.45, BEAT + 0.1)));
		Vec3 left = Anim.lerp(rest(false), steadyLocal, steadies);
		// Over the sweep, the hand crosses from -0.15 to +0.15 along the sheet and wobbles outward
		// one and a half times. It never sits fully at rest, always at least 0.1 of the way to the
		// sweep point.
		if (t > 0.85 && t < BEAT) {
			// The right hand sweeps back and forth across the sheet.
			double k = Anim.window(t, 0.85, 1.50);
			Vec3 sweepLocal = restPoint(0).add(surfaceRight(0).scale(-0.15 + 0.30 * k))
					.add(surfaceOut(0).scale(0.08 * Math.sin(k * Math.PI * 3))).add(0, 0.082, 0);
			right = Anim.lerp(rest(true), sweepLocal, Anim.hump(k) * 0.9 + 0.10);
		}
		// From 1.45 this replaces the sweep: reach the sheet by 1.60, then come back to rest by
		// the end. The hand ends 0.05 higher when the result stays in hand.
		if (t >= 1.45) {
			// The right hand reaches in for the sheet and comes back with it.
			Vec3 takeLocal = restPoint(0).add(surfaceOut(0).scale(0.18)).add(0, 0.092, 0);
			right = Anim.lerp(Anim.lerp(right, takeLocal, Anim.inOutCubic(Anim.window(t, 1.45, 1.60))),
					rest(true).add(0, toInventory ? 0.0 : 0.05, 0), Anim.inOutCubic(Anim.window(t, 1.60, WORK_LENGTH)));
		}
		return new Vec3[] {right, left};
	}

	@Override
	void frame() {
		super.frame();
		double t = moveTime();
		if (t < 0) {
			return;
		}
		Vec3 map = restPoint(0).add(0, 0.020, 0);
		// The chance per frame is frameDt * 30, so about 30 motes a second at any frame rate while
		// frameDt stays under 1/30.
		if (work == Work.COPY && t > 0.60 && t < BEAT && Fx.RANDOM.nextDouble() < Scene.frameDt * 30) {
			Fx.motes(map, mapSize() * 0.30, 1, 0.35F, 0.30F, 0.25F, 0.080);
		}
		// gleamed makes the sound and the burst happen once per work; work() resets it.
		if (!gleamed && t > 0.90) {
			gleamed = true;
			Scene.sound(work == Work.LOCK ? SoundEvents.GLASS_PLACE : SoundEvents.BOOK_PAGE_TURN,
					0.6F, work == Work.LOCK ? 1.4F : 1.0F);
			if (work == Work.LOCK) {
				Fx.motes(map, mapSize() * 0.40, 12, 0.8F, 0.9F, 1.0F, 0.150);
			}
		}
	}

	@Override
	public void renderScene(PoseStack pose, MultiBufferSource buffers, Camera camera, int light) {
		Vec3 cam = camera.position();
		if (outro()) {
			drawLeaving(pose, buffers, camera, light);
			return;
		}
		double t = moveTime();
		float yaw = ItemPlacer.awayYaw(side) + surfaceRotation(0);

		if (t < 0) {
			drawMap(pose, buffers, cam, slot(0), restPoint(0), yaw,
					mapSize() * (hoverSlot == 0 ? 1.03F : 1), light);
			// drawLaid takes its scale against a 0.20 base, so an unscaled addition of 0.24 is
			// drawn at 1.2.
			SmithingStation.drawLaid(pose, buffers, cam, slot(1), restPoint(1), side, 2,
					(hoverSlot == 1 ? 1.08F : 1F) * additionSize() / 0.20F, light, surfaceRotation(1));
			return;
		}

		// The addition in use is left out of the stack at rest until the result is taken.
		ItemStack restAddition = t < BEAT ? slot(1).copyWithCount(Math.max(0, slot(1).getCount() - 1)) : slot(1);
		SmithingStation.drawLaid(pose, buffers, cam, restAddition, restPoint(1), side, 2,
				additionSize() / 0.20F, light, surfaceRotation(1));

		if (t < BEAT) {
			drawWorking(pose, buffers, camera, t, yaw, light);
			return;
		}

		// Transfer: the result moves to the inventory or into the hand.
		double k = Anim.inOutCubic(Anim.window(t, BEAT, WORK_LENGTH));
		Vec3 destination = toInventory
				? cam.add(0, 0.5, 0).add(Scene.yawForward(camera.yRot()).scale(0.6))
				: heldItemPoint(Hands.position(true), Hands.shoulder(true, cam, camera.yRot()));
		// inCubic keeps the sheet near the desk first and speeds it off at the end.
		Vec3 at = Anim.lerp(restPoint(0).add(0, 0.100 * Anim.hump(k), 0), destination, Anim.inCubic(k));
		// The sheet shrinks to 30% on arrival, for example 0.5 down to 0.15.
		float size = (float) (mapSize() * (1 - 0.7 * k));
		drawMap(pose, buffers, cam, mapBefore, at, yaw, size, light);
		// A copy shows a second sheet beside the first.
		if (work == Work.COPY && result.getCount() > 1) {
			drawMap(pose, buffers, cam, mapBefore, at.add(surfaceRight(0).scale(0.03 * (1 - k))).add(0, -0.004, 0),
					yaw + 8, size, light);
		}
	}

	private void drawWorking(PoseStack pose, MultiBufferSource buffers, Camera camera, double t, float yaw, int light) {
		Vec3 cam = camera.position();
		Vec3 map = restPoint(0);
		Vec3 add = additionPos(t);
		double settle = Anim.inOutCubic(Anim.window(t, 0.55, 1.25));

		switch (work) {
			case ZOOM -> {
				// The paper grows to the sheet's size while the map shrinks on it.
				float big = (float) (additionSize() + (mapSize() * 1.04 - additionSize()) * settle);
				ItemPlacer.drawOriented(pose, buffers, cam, addition, add.add(0, 0.002, 0),
						ItemPlacer.lying(additionYaw(t), 0), big, light);
				drawMap(pose, buffers, cam, mapBefore, map.add(0, 0.006, 0),
						yaw, (float) (mapSize() * (1 - 0.5 * settle)), light);
			}
			case LOCK -> {
				// The map stays put; the pane flips over and grows to cover it.
				drawMap(pose, buffers, cam, mapBefore, map, yaw, mapSize(), light);
				// The flip turns the pane a full 180 degrees about the desk's right axis over 0.15
				// to 0.50. premul applies it after the lying orientation, so the turn happens in
				// world space rather than about the item's own axes.
				double flip = 180 * Anim.inOutCubic(Anim.window(t, 0.15, 0.50));
				Quaternionf turn = new Quaternionf(ItemPlacer.lying(additionYaw(t), 0))
						.premul(new Quaternionf().rotateAxis((float) Math.toRadians(flip),
								(float) surfaceRight(0).x, 0, (float) surfaceRight(0).z));
				ItemPlacer.drawOriented(pose, buffers, cam, addition, add.add(0, 0.006, 0), turn,
						(float) (additionSize() + (mapSize() * 1.02 - additionSize()) * settle), light);
				// A gleam sweeps once across the glass.
				if (t > 0.90) {
					double sweep = Anim.window(t, 0.90, 1.40);
					float bright = (float) (0.4 * Anim.hump(sweep));
					// The gleam runs from the sheet's left edge to its right, drifting from 0.3 of
					// its size outward to 0.3 inward.
					Vec3 gleam = map.add(surfaceRight(0).scale(-mapSize() / 2 + mapSize() * sweep))
							.add(surfaceOut(0).scale(mapSize() * (0.5 - sweep) * 0.6))
							.add(0, 0.020, 0);
					EnchantFx.billboard(pose, buffers, camera, gleam, 0.08, 0, EnchantFx.GLOW,
							bright, bright, bright);
				}
			}
			case COPY -> {
				// The original slides aside while the addition settles next to it.
				drawMap(pose, buffers, cam, mapBefore, map.add(surfaceRight(0).scale(-0.06 * settle)),
						yaw - 6 * (float) settle, mapSize(), light);
				Vec3 copy = add.add(surfaceRight(0).scale(0.08 * settle)).add(surfaceOut(0).scale(-0.02 * settle))
						.add(0, 0.004, 0);
				// Halfway through the tracing the addition turns into the copied map.
				double trace = Anim.smoother(Anim.window(t, 0.85, 1.50));
				// The copy is drawn from the original map's data.
				if (trace < 0.5) {
					ItemPlacer.drawOriented(pose, buffers, cam, addition, copy,
							ItemPlacer.lying(additionYaw(t) + 6, 0),
							(float) (additionSize() + (mapSize() - additionSize()) * settle), light);
				} else {
					drawMap(pose, buffers, cam, mapBefore, copy, yaw + 6, mapSize(), light);
				}
				if (t > 0.85) {
					float bright = (float) (0.30 * Anim.hump(trace));
					EnchantFx.billboard(pose, buffers, camera,
							Anim.lerp(map, copy, trace).add(0, 0.03, 0), 0.07, 0,
							EnchantFx.GLOW, bright, bright * 0.9F, bright * 0.7F);
				}
			}
		}
	}

	// Paper backdrop drawn under the map's contents.
	private static final Identifier MAP_BACKGROUND = Identifier.withDefaultNamespace("textures/map/map_background.png");

	/** A map laid flat on the desk: its paper backdrop and the map contents, or the plain item
	 *  when no map data is known. */
	static void drawMap(PoseStack pose, MultiBufferSource buffers, Vec3 cam,
						ItemStack stack, Vec3 at, float rot, float size, int light) {
		if (stack.isEmpty()) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		MapId id = stack.get(DataComponents.MAP_ID);
		MapItemSavedData data = id == null || mc.level == null ? null : mc.level.getMapData(id);
		if (data == null) {
			// No map data on the client: draw the plain item instead.
			ItemPlacer.drawOriented(pose, buffers, cam, stack, at.add(0, 0.004, 0), ItemPlacer.lying(rot, 0), size, light);
			return;
		}

		pose.pushPose();
		// The extra 0.004 lifts the sheet off the desk plane itself.
		pose.translate(at.x - cam.x, at.y + 0.004 - cam.y, at.z - cam.z);
		pose.rotate(Axis.YP.rotationDegrees(rot));
		// Lay the map plane flat on the desk.
		pose.rotate(Axis.XP.rotationDegrees(90));
		// The map is 128 units across; the backdrop overhangs it by 7 on each side.
		float s = size / 128F;
		pose.scale(s, s, s);
		// This centres the 128-unit square on the given point.
		pose.translate(-64, -64, 0);
		VertexConsumer paper = buffers.getBuffer(RenderTypes.text(MAP_BACKGROUND));
		Matrix4f m = pose.last().pose();
		paper.addVertex(m, -7, 135, 0.005F).setColor(0xFFFFFFFF).setUv(0, 1).setLight(light);
		paper.addVertex(m, 135, 135, 0.005F).setColor(0xFFFFFFFF).setUv(1, 1).setLight(light);
		paper.addVertex(m, 135, -7, 0.005F).setColor(0xFFFFFFFF).setUv(1, 0).setLight(light);
		paper.addVertex(m, -7, -7, 0.005F).setColor(0xFFFFFFFF).setUv(0, 0).setLight(light);

		MapRenderState state = new MapRenderState();
		mc.getMapRenderer().extractRenderState(id, data, state);
		mc.getMapRenderer().render(state, pose, ScenePass.store(), false, light);
		pose.popPose();
	}

	static void drawContents(PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, Direction side,
							 java.util.List<ItemStack> items, int light) {
		// This draws without a station instance, taking size and rotation straight from the layout
		// regions. Only the first two stacks are drawn.
		Vec3 top = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
		if (!items.isEmpty()) {
			drawMap(pose, buffers, cam, items.get(0), slotPoint(top, side, 0),
					ItemPlacer.awayYaw(side) + (float) SurfaceLayouts.current(StationKind.CARTOGRAPHY).region(0).rotation(), MAP_SIZE
							* (float) SurfaceLayouts.current(StationKind.CARTOGRAPHY).region(0).itemScale(), light);
		}
		if (items.size() > 1) {
			SmithingStation.drawLaid(pose, buffers, cam, items.get(1), slotPoint(top, side, 1), side, 2,
					ADDITION_SIZE / 0.2F * (float) SurfaceLayouts.current(StationKind.CARTOGRAPHY).region(1).itemScale(), light, (float) SurfaceLayouts.current(StationKind.CARTOGRAPHY).region(1).rotation());
		}
	}

	@Override
	@Nullable
	public List<Component> tooltip(ItemStack carried) {
		double[] mouse = Picking.mouseGui();
		List<Component> editor = gridEditor.tooltip(mouse[0], mouse[1]);
		if (editor != null || gridEditor.editing()) {
			return editor;
		}
		Minecraft mc = Minecraft.getInstance();
		if (target == Target.PLACE) {
			if (placeSlot < 0) {
				return List.of(Component.translatable("selvitec.cinematic.cartography.refuse")
						.withStyle(ChatFormatting.RED));
			}
			return List.of(Component.translatable(placeSlot == 0 ? "selvitec.cinematic.cartography.slot.map"
					: "selvitec.cinematic.cartography.slot.addition").withStyle(ChatFormatting.GRAY));
		}
		if (target != Target.ITEM) {
			return null;
		}
		List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(mc, slot(hoverSlot)));
		lines.add(Component.empty());
		ItemStack add = slot(1);
		if (!slot(2).isEmpty() && hoverSlot == 0) {
			// The zoom, lock or copy line follows the same rule as work().
			String doing = add.is(Items.PAPER) ? "zoom" : add.is(Items.GLASS_PANE) ? "lock" : "copy";
			lines.add(Component.translatable("selvitec.cinematic.cartography." + doing).withStyle(ChatFormatting.GRAY));
			lines.add(Component.translatable("selvitec.cinematic.cartography.work").withStyle(ChatFormatting.GOLD));
		} else {
			if (hoverSlot == 0 && add.isEmpty()) {
				lines.add(Component.translatable("selvitec.cinematic.cartography.add").withStyle(ChatFormatting.DARK_GRAY));
			} else if (!add.isEmpty() && slot(2).isEmpty() && !slot(0).isEmpty()) {
				lines.add(Component.translatable("selvitec.cinematic.cartography.cannot").withStyle(ChatFormatting.RED));
			}
			lines.add(Component.translatable("selvitec.cinematic.cartography.take").withStyle(ChatFormatting.GRAY));
		}
		return lines;
	}

	@Override
	public Component hint() {
		return gridEditor.editing() ? SurfaceEditor.text("hint")
				: Component.translatable("selvitec.cinematic.hint.cartography");
	}
}
