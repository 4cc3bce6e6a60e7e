/*
 * Turns each door block entity's progress into moved geometry every frame. extractRenderState
 * copies the block state, neighbouring blocks, frame or camouflage sprites and animation progress
 * into a State, because submit sees only that State. submit then picks one drawing path by a fixed
 * priority: crafted, hatch, oversized, shutter, gate, OBJ model, and finally the two block-model
 * halves. Every path pivots about the block centre to turn by the facing's yaw, then applies a
 * per-part motion matrix from the kind's movement before handing geometry to the collector. The
 * random source and part list are shared scratch for the block-model paths and are reset before
 * each use.
 */
package com.selvitec.client.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.obj.ObjGroup;
import com.selvitec.blade.obj.ObjModel;
import com.selvitec.client.blade.render.ObjRenderer;
import com.selvitec.door.BigDoorBlock;
import com.selvitec.door.BigDoorKind;
import com.selvitec.door.CraftedDoorBlockEntity;
import com.selvitec.door.CraftedDoorSpec;
import com.selvitec.door.CraftedMovement;
import com.selvitec.door.DoorPhase;
import com.selvitec.door.SelvitecDoorBlockEntity;
import com.selvitec.door.SelvitecDoorKind;
import com.selvitec.door.SelvitecHatchBlock;
import com.selvitec.door.KindedDoor;
import com.selvitec.door.MimicFenceGateBlock;
import com.selvitec.door.RollerShutterBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Animates doors, hatches, gates and shutters by transforming their models with the progress and
 *  {@link DoorPhase} the {@link com.selvitec.door.SelvitecDoorBlockEntity} provides. */
public final class SelvitecDoorRenderer implements BlockEntityRenderer<SelvitecDoorBlockEntity, SelvitecDoorRenderer.State> {

    /** Flips a model's X about the block centre, used for right-hinged doors. */
    private static final Matrix4f MIRROR = new Matrix4f().translate(0.5f, 0, 0).scale(-1, 1, 1).translate(-0.5f, 0, 0);

    /**
     * Shared by every block-model submission; it is reseeded to the same value before each
     * collectParts call, so models with random variants yield the same parts on every frame.
     */
    private final RandomSource random = RandomSource.create();
    /**
     * Scratch list refilled for each submission; its contents are copied into a new list before
     * they reach the collector, so clearing it for the next half leaves earlier submissions
     * untouched.
     */
    private final List<BlockStateModelPart> parts = new ArrayList<>();

    /** Per-frame render state. */
    public static final class State extends BlockEntityRenderState {
        /**
         * Null when the block isn't a KindedDoor; submit then draws nothing at all, crafted doors
         * included.
         */
        SelvitecDoorKind kind;
        /**
         * Progress at the frame's partial tick; for shutter panels it is replaced by the top
         * panel's progress, so the whole column follows one timeline.
         */
        float progress;
        Direction facing = Direction.NORTH;
        DoorHingeSide hinge = DoorHingeSide.LEFT;
        /**
         * Packed light of the block above, used for the upper half of two-block doors and the top
         * half of crafted doors.
         */
        int upperLight;
        boolean hatch;
        Half hatchHalf = Half.BOTTOM;
        /** {@link DoorPhase} of the door. */
        DoorPhase phase = DoorPhase.CLOSED;
        /** Whether the door runs its motion in reverse. */
        boolean reverse;
        /** The oversized form, if this door is one ({@code null} for ordinary doors). */
        BigDoorKind big;
        /** Ceiling orientation — geometry flipped vertically. */
        boolean ceiling;
        /** Mimic fence gate. */
        boolean gate;
        /**
         * Read only when gate is set; when true the whole gate is drawn 3/16 block lower.
         */
        boolean inWall;
        /** Sprite of the neighbouring blocks the gate takes its look from, {@code null} for the default texture. */
        TextureAtlasSprite camo;
        /**
         * Packed ARGB; -1 has every bit set, which is opaque white and so leaves the sprite
         * untinted.
         */
        int camoTint = -1;
        /** A roller shutter panel within its column. */
        boolean shutter;
        /**
         * Distance in blocks from the column's top panel down to this one: 0 for the top panel, 2
         * for the third panel down.
         */
        int shutterBelowTop;
        /** Panels in this shutter's column. */
        int shutterPanels;
        /** The frame block's sprite/tint for framed big doors, {@code null} when unframed. */
        TextureAtlasSprite frame;
        /**
         * Same packing as camoTint: -1 for untinted, otherwise an opaque colour from the frame
         * block's tint source.
         */
        int frameTint = -1;
        /** Crafted player door, {@code null} for other doors. */
        CraftedDoorSpec crafted;
        /**
         * Look resolved from the spec and level during extraction, handed to CraftedDoorLook when
         * each half is drawn.
         */
        CraftedDoorLook.Skin craftedSkin;
        /**
         * Hinge side, centred placement and whether a linked partner exists; these feed the
         * crafted movement and the placement offset.
         */
        boolean craftedLeft, craftedCentred, craftedPair;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * Frame, camo, crafted and shutter data are reset explicitly before being refilled, so values
     * from an earlier call on the same State can't carry over to a door that lacks them.
     */
    @Override
    public void extractRenderState(SelvitecDoorBlockEntity door, State state, float partial, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(door, state, partial, cameraPos, breakProgress);
        BlockState blockState = door.getBlockState();
        // A block that isn't kinded gives null here, which makes submit return straight away.
        state.kind = blockState.getBlock() instanceof KindedDoor kinded ? kinded.kind() : null;
        state.progress = door.progress(partial);
        state.hatch = blockState.getBlock() instanceof SelvitecHatchBlock;
        state.big = blockState.getBlock() instanceof BigDoorBlock big ? big.big() : null;
        // Only oversized blocks are read for CEILING, so the property is looked up only when big
        // is set.
        state.ceiling = state.big != null && blockState.getValue(BigDoorBlock.CEILING);
        state.frame = null;
        state.frameTint = -1;
        // Framed oversized doors take the frame block's particle sprite, plus its tint at index 0
        // when the block has a tint source and the level can answer tint queries.
        if (state.big != null && state.big.framed()) {
            BlockState frame = door.frame();
            Minecraft mc = Minecraft.getInstance();
            state.frame = mc.getModelManager().getBlockStateModelSet().getParticleMaterial(frame).sprite();
            BlockTintSource tint = mc.getBlockColors().getTintSource(frame, 0);
            if (tint != null && door.getLevel() instanceof BlockAndTintGetter level) {
                // OR-ing in 0xFF000000 makes the colour fully opaque whatever alpha the tint
                // source returns.
                state.frameTint = 0xFF000000 | tint.colorInWorld(frame, level, door.getBlockPos());
            }
        }
        state.gate = blockState.getBlock() instanceof MimicFenceGateBlock;
        state.camo = null;
        state.camoTint = -1;
        if (state.gate && door.getLevel() != null) {
            state.inWall = blockState.getValue(FenceGateBlock.IN_WALL);
            Direction facing = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // The blocks on either side: when both match (and aren't gates) the gate takes their look;
            // otherwise it keeps its own texture.
            BlockState left = door.getLevel().getBlockState(door.getBlockPos().relative(facing.getCounterClockWise()));
            BlockState right = door.getLevel().getBlockState(door.getBlockPos().relative(facing.getClockWise()));
            // Example: a gate facing north checks west and east; with the same block on both sides
            // it takes that block's sprite, while air, two different blocks or fence gates leave
            // camo null.
            if (!left.isAir() && left.getBlock() == right.getBlock()
                    && !(left.getBlock() instanceof FenceGateBlock)) {
                Minecraft mc = Minecraft.getInstance();
                state.camo = mc.getModelManager().getBlockStateModelSet().getParticleMaterial(left).sprite();
                BlockTintSource tint = mc.getBlockColors().getTintSource(left, 0);
                if (tint != null && door.getLevel() instanceof BlockAndTintGetter level) {
                    // The tint is sampled at the left neighbour's position, because that block
                    // supplied the sprite.
                    state.camoTint = 0xFF000000 | tint.colorInWorld(left, level,
                            door.getBlockPos().relative(facing.getCounterClockWise()));
                }
            }
        }
        state.crafted = null;
        if (door instanceof CraftedDoorBlockEntity crafted) {
            state.crafted = crafted.spec();
            // The level is passed only when it can answer tint queries; otherwise null is passed.
            state.craftedSkin = CraftedDoorLook.skin(crafted.spec(),
                    door.getLevel() instanceof BlockAndTintGetter level ? level : null, door.getBlockPos());
            state.craftedLeft = crafted.hingeLeft();
            state.craftedCentred = crafted.centred();
            // a linked partner makes the wings move as a pair
            state.craftedPair = crafted.partner() != null;
        }
        state.shutter = false;
        // Each panel finds the column's top block, its own distance below it and the panel count;
        // progress then comes from the top block's entity when that is a door entity, so every
        // panel in the column stays in step.
        if (blockState.getBlock() instanceof RollerShutterBlock shutter && door.getLevel() != null) {
            Direction facing = blockState.getValue(RollerShutterBlock.FACING);
            BlockPos top = shutter.top(door.getLevel(), door.getBlockPos(), facing);
            state.shutter = true;
            state.shutterBelowTop = top.getY() - door.getBlockPos().getY();
            state.shutterPanels = shutter.panels(door.getLevel(), top, facing);
            if (door.getLevel().getBlockEntity(top) instanceof SelvitecDoorBlockEntity driver) {
                state.progress = driver.progress(partial);
                state.phase = driver.phase();
            }
        }
        // Phase and reverse are read from this block's own entity.
        state.phase = door.phase();
        state.reverse = door.reverse();
        state.facing = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
        if (state.hatch) {
            state.hatchHalf = blockState.getValue(TrapDoorBlock.HALF);
        } else if (state.shutter || state.gate) {
            // shutters and gates carry no hinge property — hinge-relative motion stays left-hinged
            state.hinge = DoorHingeSide.LEFT;
        } else if (blockState.hasProperty(DoorBlock.HINGE)) {
            state.hinge = blockState.getValue(DoorBlock.HINGE);
        }
        // Without a level the upper half reuses the block's own light.
        state.upperLight = door.getLevel() == null ? state.lightCoords
                : net.minecraft.util.LightCoordsUtil.getLightCoords(door.getLevel(), door.getBlockPos().above());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        if (state.kind == null) {
            return;
        }
        // A crafted door is drawn from its spec, whatever its kind's model or block type would
        // otherwise select.
        if (state.crafted != null) {
            submitCrafted(state, poseStack, collector);
            return;
        }
        if (state.hatch) {
            submitHatch(state, poseStack, collector);
            return;
        }
        if (state.big != null) {
            submitBig(state, poseStack, collector);
            return;
        }
        if (state.shutter) {
            submitShutter(state, poseStack, collector);
            return;
        }
        if (state.gate) {
            submitGate(state, poseStack, collector);
            return;
        }
        // Kinds naming an OBJ model skip the block models entirely.
        if (state.kind.model() != null) {
            submitObj(state, poseStack, collector);
            return;
        }
        // Submit each half's block model directly, with its own transform.
        for (DoubleBlockHalf half : DoubleBlockHalf.values()) {
            // A half with no model is skipped; the other half is still drawn.
            BlockStateModel model = DoorModels.part(state.kind, half, state.hinge);
            if (model == null) {
                continue;
            }
            Matrix4f local = new Matrix4f();
            state.kind.movement().transform(half, state.progress, local);
            if (state.hinge == DoorHingeSide.RIGHT) {
                // MIRROR maps x to 1 − x (0.2 becomes 0.8) and is its own inverse, so
                // MIRROR·local·MIRROR replays the left-hinge motion in mirrored form; for example,
                // a pivot at x = 0 becomes a pivot at x = 1.
                local = new Matrix4f(MIRROR).mul(local).mul(MIRROR); // whole-door left-hinge authoring
            }
            poseStack.pushPose();
            poseStack.translate(0.5f, 0, 0.5f); // pivot about the centre so any facing rotates in place
            poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
            poseStack.translate(-0.5f, 0, -0.5f);
            poseStack.mulPose(local);
            // Pose operations act on vertices last-first, so the upper model is lifted one block
            // before local applies; both halves are then moved in one shared frame, and a hinge
            // rotation keeps them aligned.
            if (half == DoubleBlockHalf.UPPER) {
                poseStack.translate(0, 1, 0);
            }
            parts.clear();
            random.setSeed(42L);
            model.collectParts(random, parts);
            // Translucent kinds use the translucent moving-block layer and all other kinds use
            // cutout; the upper half gets upperLight.
            collector.submitBlockModel(poseStack, state.kind.translucent()
                            ? net.minecraft.client.renderer.rendertype.RenderTypes.translucentMovingBlock()
                            : net.minecraft.client.renderer.rendertype.RenderTypes.cutoutMovingBlock(),
                    new ArrayList<>(parts), new int[0],
                    half == DoubleBlockHalf.UPPER ? state.upperLight : state.lightCoords,
                    OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    /** {@code .obj} door: every group is moved by the kind's movement and drawn through {@link ObjRenderer}. */
    private void submitObj(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        // Nothing is drawn when DoorObjModels has no model under the kind's name.
        ObjModel model = DoorObjModels.get(state.kind.model());
        if (model == null) {
            return;
        }
        // The texture path follows the model name: a model named x reads
        // textures/block/door/x.png.
        var type = net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(
                SelvitecMaxMod.id("textures/block/door/" + state.kind.model() + ".png"));
        // Opaque white colour, so the texture shows without tint.
        ObjRenderer.Options options = ObjRenderer.Options.of(0xFFFFFFFF, state.lightCoords);
        for (ObjGroup group : model.groups()) {
            Matrix4f local = new Matrix4f();
            // Each group is moved according to its own name, so differently named groups of one
            // model can follow different motions in the same phase.
            state.kind.movement().transformGroup(group.name(), state.phase, state.progress, state.reverse, local);
            poseStack.pushPose();
            poseStack.translate(0.5f, 0, 0.5f); // pivot about the centre so any facing rotates in place
            poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
            poseStack.translate(-0.5f, 0, -0.5f);
            if (state.hinge == DoorHingeSide.RIGHT) {
                // Because operations apply last-first, vertices are moved by local and then
                // mirrored across x = 0.5; this equals mirroring the geometry first and then
                // moving it by MIRROR·local·MIRROR.
                poseStack.mulPose(MIRROR); // left-hinge authoring: flip the whole model, then move
            }
            poseStack.mulPose(local);
            collector.submitCustomGeometry(poseStack, type,
                    (pose, vc) -> ObjRenderer.draw(vc, pose, group, type, options));
            poseStack.popPose();
        }
    }

    /** The oversized door: one leaf box per leaf of its movement, each moved on its own and uv-mapped
     *  to its slice of the texture. */
    private void submitBig(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        BigDoorKind big = state.big;
        if (big.base().model() != null) {
            submitBigObj(state, poseStack, collector);
            return;
        }
        var type = net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(
                SelvitecMaxMod.id("textures/block/door/" + big.texture() + ".png"));
        String[] leaves = big.movement().leaves();
        // Example: a door of width 3 with two leaves gives a span of 1.5, so leaf 0 covers x 0 to
        // 1.5 and leaf 1 covers 1.5 to 3, with u ranges 0 to 0.5 and 0.5 to 1.
        float span = (float) big.width() / leaves.length; // each leaf's slice of the x axis
        for (int i = 0; i < leaves.length; i++) {
            Matrix4f local = new Matrix4f();
            big.movement().transform(leaves[i], state.phase, state.progress, big.width(), big.height(), local);
            poseStack.pushPose();
            poseStack.translate(0.5f, 0, 0.5f); // pivot about the centre so any facing rotates in place
            poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
            poseStack.translate(-0.5f, 0, -0.5f);
            poseStack.mulPose(local);
            final float x0 = i * span, x1 = x0 + span;
            // leaf-local uv: the slice's share of the u axis
            final float u0 = (float) i / leaves.length, u1 = (float) (i + 1) / leaves.length;
            // The leaf is 3/16 block thick (z 13/16 to 1) while the full texture width stretches
            // over the whole door, so the edge uv is 3/16 divided by the width; for width 3 that
            // is 1/16.
            final float uvSize = 3f / 16f / big.width();
            collector.submitCustomGeometry(poseStack, type,
                    (pose, vertexConsumer) -> DoorBoxes.leaf(vertexConsumer, pose,
                            x0, 0, 13f / 16f, x1, big.height(), 1, u0, 0, u1, 1, uvSize, state.lightCoords));
            poseStack.popPose();
        }
    }

    /** The OBJ oversized door: groups move per the movement; the frame group takes the frame block's
     *  sprite (tinted) when framed, the glass groups take the translucent layer. */
    private void submitBigObj(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        BigDoorKind big = state.big;
        // The OBJ model is looked up by the base kind's model name; when it is absent nothing is
        // drawn.
        ObjModel model = DoorObjModels.get(big.base().model());
        if (model == null) {
            return;
        }
        net.minecraft.resources.Identifier texture =
                SelvitecMaxMod.id("textures/block/door/" + big.texture() + ".png");
        var cutout = net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(texture);
        var translucent = net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(texture);
        ObjRenderer.Options options = ObjRenderer.Options.of(0xFFFFFFFF, state.lightCoords);
        for (ObjGroup group : model.groups()) {
            Matrix4f local = new Matrix4f();
            if (state.ceiling) {
                // The flip maps y to 1 − y: y = 0 goes to 1 and y = 1 goes to 0, turning the
                // geometry upside down for doors mounted on the ceiling.
                local.translate(0, 1, 0).scale(1, -1, 1); // flip vertically before the movement
            }
            big.movement().transform(group.name(), state.phase, state.progress, big.width(), big.height(), local);
            // Groups whose names start with glass, in any case, use the translucent layer of the
            // same texture; every other group uses cutout.
            var type = group.name().toLowerCase(java.util.Locale.ROOT).startsWith("glass")
                    ? translucent : cutout;
            poseStack.pushPose();
            poseStack.translate(0.5f, 0, 0.5f);
            poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
            poseStack.translate(-0.5f, 0, -0.5f);
            poseStack.mulPose(local);
            // Only a group named frame, in any case, on a framed door takes the block-atlas path;
            // all other groups draw with the door texture.
            if (state.frame == null || !group.name().equalsIgnoreCase("frame")) {
                collector.submitCustomGeometry(poseStack, type,
                        (pose, vc) -> ObjRenderer.draw(vc, pose, group, type, options));
            } else {
                // the frame paints with the frame block's sprite, offset by a small amount scaled to the sprite
                var sprite = state.frame;
                var blocks = net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(
                        net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS);
                // The sprite's u and v spans and its origin are handed to ObjRenderer together
                // with frameTint, so the frame draws with the frame block's sprite, which sits in
                // the block atlas.
                ObjRenderer.Options frameOpts = new ObjRenderer.Options(state.frameTint, state.lightCoords,
                        sprite.getU1() - sprite.getU0(), sprite.getV1() - sprite.getV0(),
                        sprite.getU0(), sprite.getV0(), ObjRenderer.ALPHA_NONE);
                // For a sprite 1/64 of the atlas wide, this amount is 0.0005 × 0.015625, or about
                // 0.0000078.
                float sink = 0.0005f * (sprite.getU1() - sprite.getU0());
                collector.submitCustomGeometry(poseStack, blocks,
                        (pose, vc) -> ObjRenderer.draw(vc, pose, group, blocks, frameOpts, sink));
            }
            poseStack.popPose();
        }
    }

    /** A roller shutter panel: it rises to the top of the column, rolls over into the header, then
     *  slides along with the panels below it. */
    private void submitShutter(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        int d = state.shutterBelowTop; // panels stacked above this one in the column
        // A panel count of zero or less is treated as one.
        int n = Math.max(1, state.shutterPanels);
        // panels below (0 for the bottom one)
        int rest = n - d - 1;
        float per = 10.0f;
        // Example with n = 3: the top panel (d = 0) rolls over during progress 0 to 1/3, then
        // slides 2 blocks until 1. The middle panel rises 1 block by 1/3, rolls from 1/3 to 2/3,
        // then slides 1 block. The bottom panel rises 2 blocks by 2/3 and rolls during the last
        // third.
        float span = state.progress * per * n;
        // The divisions by d and by rest are reached only when those values are non-zero, and each
        // fraction is clamped to 0..1 before scaling.
        float lift = d == 0 ? 0 : Math.max(0, Math.min(1, span / (per * d))) * d;
        float curtain = Math.max(0, Math.min(1, (span - per * d) / per));
        float sink = rest == 0 ? 0 : Math.max(0, Math.min(1,
                (span - per * d - per) / (per * rest))) * rest;
        var type = net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(
                SelvitecMaxMod.id("textures/block/door/roller_shutter.png"));
        poseStack.pushPose();
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
        poseStack.translate(-0.5f, 0, -0.5f);
        // Read last-first: the panel is shifted by sink along its own y, rolled about the x axis
        // through z = 0.5 by up to −90°, then raised by lift plus curtain. sink grows only after
        // curtain reaches 1, and rotateX(−90°) turns +y into −z, so the sink becomes a horizontal
        // slide.
        Matrix4f motion = new Matrix4f().translate(0, lift + curtain, 0)
                .translate(0, 0, 0.5f)
                .rotateX((float) Math.toRadians(-90.0 * curtain))
                .translate(0, 0, -0.5f)
                .translate(0, sink, 0);
        poseStack.mulPose(motion);
        // Depth comes from the block's PANEL shape, so the drawn panel is as thick as that shape,
        // and the edge uv equals the same thickness.
        float z0 = (float) RollerShutterBlock.PANEL.minZ;
        float z1 = (float) RollerShutterBlock.PANEL.maxZ;
        collector.submitCustomGeometry(poseStack, type,
                (pose, vertexConsumer) -> DoorBoxes.box(vertexConsumer, pose,
                        0, 0, z0, 1, 1, z1,
                        0, 0, 1, 1, (z1 - z0), state.lightCoords));
        poseStack.popPose();
    }

    /** A crafted player door: lower and upper half, each moved by the spec's movement. */
    private void submitCrafted(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        CraftedMovement movement = state.crafted.movement();
        // Movements that hide an open door draw nothing at all while the phase is OPEN.
        if (state.phase == DoorPhase.OPEN && movement.hiddenWhenOpen(state.craftedLeft)) {
            return;
        }
        // Alpha comes from the movement at this progress; zero or below means fully faded, so
        // nothing is submitted.
        float alpha = movement.alpha(state.progress);
        if (alpha <= 0) {
            return;
        }
        // false is the lower half and true the upper half, which also selects upperLight.
        for (boolean top : new boolean[] {false, true}) {
            Matrix4f local = new Matrix4f();
            movement.transform(top, state.craftedLeft, state.craftedPair, state.progress, local);
            poseStack.pushPose();
            poseStack.translate(0.5f, 0, 0.5f); // pivot about the centre so any facing rotates in place
            poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
            poseStack.translate(-0.5f, 0, -0.5f);
            if (state.craftedCentred) {
                poseStack.translate(0, 0, -6.5f / 16); // centred doors sit further into the block
            }
            poseStack.mulPose(local);
            CraftedDoorLook.submitHalf(top, state.craftedSkin, alpha, top ? state.upperLight : state.lightCoords,
                    poseStack, collector);
            poseStack.popPose();
        }
    }

    /** Gate boxes in pixels ({x0, y0, z0, x1, y1, z1}): the two posts, then the left and right leaves. */
    private static final float[][] GATE_POSTS = {
            {0, 5, 7, 2, 16, 9},
            {14, 5, 7, 16, 16, 9},
    };
    /**
     * The left leaf is a 2-pixel upright at x 6 to 8 plus lower and upper rails running from x 2,
     * just past the post, to that upright; it meets the right leaf at x 8.
     */
    private static final float[][] GATE_LEFT = {
            {6, 6, 7, 8, 15, 9},
            {2, 6, 7, 6, 9, 9},
            {2, 12, 7, 6, 15, 9},
    };
    /**
     * The right leaf mirrors the left one: an upright at x 8 to 10 and rails out to x 14.
     */
    private static final float[][] GATE_RIGHT = {
            {8, 6, 7, 10, 15, 9},
            {10, 6, 7, 14, 9, 9},
            {10, 12, 7, 14, 15, 9},
    };

    /** The mimic gate: posts plus two leaves swinging about their posts, painted with the neighbouring
     *  blocks' sprite when there is one, else the gate's own texture. */
    private void submitGate(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        TextureAtlasSprite camo = state.camo;
        // With a camo sprite, uvs address the block atlas; without one, they address the gate's
        // own texture directly.
        var type = camo != null
                ? net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(
                        net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                : net.minecraft.client.renderer.rendertype.RenderTypes.entityCutout(
                        SelvitecMaxMod.id("textures/block/door/mimic_fence_gate.png"));
        int tint = state.camoTint;
        poseStack.pushPose();
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
        poseStack.translate(-0.5f, state.inWall ? -3f / 16 : 0, -0.5f);
        gateBoxes(GATE_POSTS, new Matrix4f(), camo, type, tint, state, poseStack, collector);
        // Progress 0.5 gives 45°.
        float angle = (float) Math.toRadians(90 * state.progress); // 0 = closed, 90 = wide open
        // The left leaf turns about the vertical line x = 1/16, z = 0.5, the centre of the left
        // post (pixels 0 to 2 and 7 to 9); the right leaf turns the opposite way about x = 15/16,
        // so both leaves swing to the same side.
        gateBoxes(GATE_LEFT,
                new Matrix4f().translate(1f / 16, 0, 0.5f).rotateY(angle).translate(-1f / 16, 0, -0.5f),
                camo, type, tint, state, poseStack, collector);
        gateBoxes(GATE_RIGHT,
                new Matrix4f().translate(15f / 16, 0, 0.5f).rotateY(-angle).translate(-15f / 16, 0, -0.5f),
                camo, type, tint, state, poseStack, collector);
        poseStack.popPose();
    }

    /**
     * Draws each box under one shared transform, converting pixel coordinates to block units and
     * taking uvs either from the camo sprite or directly from the plain texture.
     */
    private void gateBoxes(float[][] boxes, Matrix4f transform, TextureAtlasSprite camo,
                           net.minecraft.client.renderer.rendertype.RenderType type, int tint,
                           State state, PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.mulPose(transform);
        // the edge uv size is scaled to each box's own UV range
        for (float[] box : boxes) {
            final float x0 = box[0] / 16, y0 = box[1] / 16, z0 = box[2] / 16;
            final float x1 = box[3] / 16, y1 = box[4] / 16, z1 = box[5] / 16;
            final float u0 = camo != null ? camo.getU(x0) : x0;
            final float u1 = camo != null ? camo.getU(x1) : x1;
            // v runs downward, so the box's top (y1) takes the smaller v: for a post spanning y 5
            // to 16 pixels, v runs from 0 to 0.6875 before any sprite mapping.
            final float v0 = camo != null ? camo.getV(1 - y1) : 1 - y1;
            final float v1 = camo != null ? camo.getV(1 - y0) : 1 - y0;
            // Converts the 2-pixel depth shared by all gate boxes into uv units at the box's own
            // u-per-block rate; without camo the u and x ranges match, giving 0.125, and the max
            // keeps a zero-width box from dividing by zero.
            final float uvSize = (u1 - u0) * (2f / 16) / Math.max(1e-4f, x1 - x0);
            collector.submitCustomGeometry(poseStack, type,
                    (pose, vertexConsumer) -> DoorBoxes.box(vertexConsumer, pose,
                            x0, y0, z0, x1, y1, z1, u0, v0, u1, v1, uvSize, state.lightCoords, tint));
        }
        poseStack.popPose();
    }

    public boolean shouldRenderOffScreen() {
        // an open door's panels swing outside the base block's bounds — never frustum-cull them
        return true;
    }

    /**
     * Hatches reuse the kind's movement with the lower-half motion and draw a single block model
     * on the cutout moving-block layer.
     */
    private void submitHatch(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        BlockStateModel model = DoorModels.hatch(state.kind);
        if (model == null) {
            return;
        }
        Matrix4f local = new Matrix4f();
        state.kind.movement().transform(DoubleBlockHalf.LOWER, state.progress, local);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.mulPose(new Matrix4f().rotateY((float) Math.toRadians(yaw(state.facing))));
        poseStack.translate(-0.5f, 0, -0.5f);
        if (state.hatchHalf == Half.TOP) {
            // For top-half hatches, a 180° turn about the z axis through the block centre maps x
            // to 1 − x and y to 1 − y, hanging the hatch under the block's top; because the turn
            // applies after local, the motion is flipped as well.
            poseStack.translate(0.5f, 0.5f, 0);
            poseStack.mulPose(new Matrix4f().rotateZ((float) Math.PI));
            poseStack.translate(-0.5f, -0.5f, 0);
        }
        poseStack.mulPose(local);
        parts.clear();
        random.setSeed(42L);
        model.collectParts(random, parts);
        collector.submitBlockModel(poseStack, net.minecraft.client.renderer.rendertype.RenderTypes.cutoutMovingBlock(),
                new ArrayList<>(parts), new int[0], state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * NORTH is the unrotated orientation; SOUTH gives 180°, WEST 90° and EAST −90°, and any other
     * value, including the vertical directions, gives 0°.
     */
    static float yaw(Direction facing) {
        return switch (facing) {
            case SOUTH -> 180f;
            case WEST -> 90f;
            case EAST -> -90f;
            default -> 0f;
        };
    }
}
