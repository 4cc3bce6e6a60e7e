/*
 * Draws a small gun model with two spinning magic circles out of flat colored geometry, either
 * from an entity or when called directly. The public renderGun overloads all lead to one private
 * builder. Each turns an entity, a MultiBufferSource (or the shared ArcanaRenderBuffers source
 * when null) or a SubmitNodeCollector into a RenderBufferWrapper. The builder places, rotates and
 * scales the pose, then hands measure arrays to renderBarrel, renderStock and renderArcaneCircle,
 * which submit vertices through buf.submit callbacks. Every helper pops each pose it pushes, so
 * the caller's PoseStack depth is unchanged afterward.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.GunEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Entity renderer for GunEntity whose gun geometry is built by the static renderGun overloads, not
 * by submit, which only defers to the base class.
 */
public class RenderGunEntity extends EntityRenderer<GunEntity, DummyEntityRenderState> {
	/**
	 * Texture bound by the box and hollow-square render types below; the stock's side faces sample
	 * it only at UV 0,0.
	 */
	public static final Identifier gun = Identifier.fromNamespaceAndPath("selvitec", "textures/block/gun_pattern.png");

	public RenderGunEntity(EntityRendererProvider.Context renderManager) {
		super(renderManager);
	}

	@Override
	public DummyEntityRenderState createRenderState() {
		return new DummyEntityRenderState();
	}

	@Override
	public void submit(DummyEntityRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		super.submit(state, matrix, submitNodeCollector, camera);
	}
	
	/**
	 * Passes a null buffer, which the MultiBufferSource overload replaces with
	 * ArcanaRenderBuffers.bufferSource().
	 */
	public static void renderGun(GunEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks){
		renderGun(entity, x, y, z, matrix, null, partialTicks);
	}

	/**
	 * Pulls size, colors and the three rotation angles from the entity and forwards them inside an
	 * extra push/pop pair.
	 */
	public static void renderGun(GunEntity entity, double x, double y, double z, PoseStack matrix, MultiBufferSource buffer, float partialTicks)
	{
		float size = entity.getCircleSize();
		float[] colors = entity.getColors();
		matrix.pushPose();
		renderGun(x, y, z, entity.getRotationYaw(), entity.getRotationPitch(), entity.getRotationRoll(), size, matrix, buffer, colors);
		matrix.popPose();
	}

	/**
	 * Wrapping either buffer kind lets the private builder and all helpers work the same way for
	 * both.
	 */
	public static void renderGun(double x, double y, double z, float yRot, float pRot, float dRot, float size, PoseStack matrix, MultiBufferSource buffer, float[] colors) {
		renderGun(x, y, z, yRot, pRot, dRot, size, matrix, new RenderBufferWrapper.MultiBufferSourceWrapper(buffer != null ? buffer : ArcanaRenderBuffers.bufferSource()), colors);
	}

	/**
	 * Same drawing, routed into a SubmitNodeCollector through its wrapper.
	 */
	public static void renderGun(double x, double y, double z, float yRot, float pRot, float dRot, float size, PoseStack matrix, SubmitNodeCollector submitNodeCollector, float[] colors) {
		renderGun(x, y, z, yRot, pRot, dRot, size, matrix, new RenderBufferWrapper.SubmitNodeCollectorWrapper(submitNodeCollector), colors);
	}

	/**
	 * colors must hold at least three entries; only RGB are read and alpha is forced to 1.
	 */
	private static void renderGun(double x, double y, double z, float yRot, float pRot, float dRot, float size, PoseStack matrix, RenderBufferWrapper buffer, float[] colors)
	{
		matrix.pushPose();
		matrix.translate(x, y, z);
		// Rotations go onto the pose as dRot about Z, then yRot about X, then pRot about Y;
		// reordering them changes the final orientation, since rotations do not commute.
		RenderUtils.rotateQ(dRot, 0.0F, 0.0F, 1.0F, matrix);
		RenderUtils.rotateQ(yRot, 1.0F, 0.0F, 0.0F, matrix);
		RenderUtils.rotateQ(pRot, 0.0F, 1.0F, 0.0F, matrix);
		// Uniform scale, so every measure below is in units of the entity's circle size.
		matrix.scale(size, size, size);
		float[] bottom_barrel_color = new float[] {0.4f, 0.26f, 0.36f, 1};
		float[] top_barrel_color = new float[] {0.15f, 0.1f, 0.1f, 1};
		float[] ornament_color = new float[] {0.8345f, 0.7796f ,0.5051f, 1};
		float[] magic_color = new float[] {colors[0], colors[1], colors[2], 1.0f};
		// Measure layout as the helpers read it: [0] length along Z, [1] Y extent (circle size for
		// circles), [2] inner ratio for barrels or Y offset for circles, [3] Z offset, [4] X
		// offset, [5] X extent, [6]/[7] texture V at the near and far ends. Example: the bottom
		// barrel is a 0.04 by 0.04 tube one unit long starting at Z 0.04, with its inner tube at
		// 0.03.
		float[] top_barrel_measure = new float[] {1.04f, 0.025f, 0.75f, 0.000f, 0.025f, 0.025f, 0f, 1f};
		float[] bottom_barrel_measure = new float[] {1f, 0.04f, 0.75f, 0.040f, 0.00f, 0.04f, 0f, 1f};
		float[] ornament1_measure = new float[] {0.032f, 0.05f, 0.65f, 0.34f, -0.0025f, 0.05f , 0.25f, 0.4f};
		float[] ornament2_measure = new float[] {0.024f, 0.05f, 0.65f, 0.72f, -0.0025f, 0.05f , 0.6f, 0.75f};
		float[] ornament3_measure = new float[] {0.2f, 0.06f, 0.3f, 0.98f, 0.000f, 0.08f , 0.2f, 0.8f};
		float[] stock_measure = new float[] {0.04f, 0.04f, 0.75f, 1.18f, 0.005f, 0.055f, 0.25f, 0.5f};
		float[] circle_measure = new float[] {0.24f, 0.24f, -0.05f, 1.08f, 0.005f, 0.055f, 0.25f, 0.5f};
		float[] circle2_measure = new float[] {0.22f, 0.22f, 0.05f, 1.08f, 0.005f, 0.055f, 0.25f, 0.5f};
		// Lightmap coordinates given to each vertex through setUv2; 240 in both is the usual
		// full-bright value, so the gun does not follow world lighting.
		int lx = 240, ly = 240;
		
		renderBarrel(bottom_barrel_color, bottom_barrel_measure, lx, ly, matrix, buffer);
		// Ornaments are 0.05 across, wider than the 0.04 bottom barrel. The first two are short
		// (0.032 and 0.024 long) at Z 0.34 and 0.72, so they form bands around it.
		renderBarrel(ornament_color, ornament1_measure, lx, ly, matrix, buffer);
		renderBarrel(ornament_color, ornament2_measure, lx, ly, matrix, buffer);
		renderBarrel(ornament_color, ornament3_measure, lx, ly, matrix, buffer);
		renderBarrel(top_barrel_color, top_barrel_measure, lx, ly, matrix, buffer);
		renderStock(bottom_barrel_color, stock_measure, lx, ly, matrix, buffer);

		// Game time modulo 360 gives the circle angle, so the spin repeats every 360 ticks; with
		// no loaded level it stays 0. partialTicks is not involved, so it advances in whole-tick
		// steps.
		float gameTime = Minecraft.getInstance().level != null ? (Minecraft.getInstance().level.getGameTime() % 360L) : 0;
		// Both circles share the angle; they differ in size (0.24 vs 0.22) and in Y offset (-0.05
		// vs 0.05), which puts one below and one above the body.
		renderArcaneCircle(magic_color, circle_measure, gameTime, lx, ly, matrix, buffer);
		renderArcaneCircle(magic_color, circle2_measure, gameTime, lx, ly, matrix, buffer);
		
		matrix.popPose();
	}
    
	/**
	 * One tube made of an outer box, an inner box shrunk by thickness in X and Y, and a frame at
	 * each end joining the two. Inner walls are 0.1 darker and end frames 0.05 darker, giving
	 * three shades.
	 */
	public static void renderBarrel(float[] rgba, float[] measures, int lx, int ly, PoseStack matrix, RenderBufferWrapper buf) {
		float r = rgba[0];
		float g = rgba[1];
		float b = rgba[2];
		float a = rgba[3];
		float len = measures[0];
		float size = measures[1];
		float thickness = measures[2];
		float zPos = measures[3];
		float yPos = measures[4];
		float height = measures[5];
		float u = measures[6];
		float v = measures[7];
		
		matrix.pushPose();
		// The X offset comes from the slot named yPos; Y stays 0 for every barrel.
		matrix.translate(yPos, 0.0f, zPos);
		// The outer shell passes a literal 240 light instead of lx/ly; the builder passes 240 as
		// well, so both match.
		renderRectPrism(r, g, b, a, size, len, height, 240, 240, matrix, buf, u, v);
		renderRectPrism(r-0.1f, g-0.1f, b-0.1f, a, size*thickness, len, height*thickness, lx, ly, matrix, buf, u , v);
		// Frames sit at local Z 0 and 1, which the Z scale by len carries to the tube's two ends.
		renderHollowSquare(r-0.05f, g-0.05f, b-0.05f, a, size, len, height, 0.0f, thickness, lx, ly, matrix, buf);
		renderHollowSquare(r-0.05f, g-0.05f, b-0.05f, a, size, len, height, 1.0f, thickness, lx, ly, matrix, buf);
		
		matrix.popPose();
	}
	
	/**
	 * Open-ended box: ten vertices walk the four side faces in near/far pairs (local Z 0 and 1)
	 * and repeat the first corner to close the wrap. U steps 0.25 per face; V is u at the near end
	 * and v at the far end, so u 0, v 1 spans the texture height along the length.
	 */
	public static void renderRectPrism(float r, float g, float b, float a, float size, float len, float height, int lx, int ly, PoseStack matrix, RenderBufferWrapper buf, float u, float v) {
		RenderType type = ArcaneCircleRenderType.createBoxRenderType(gun, 0);
		matrix.pushPose();
		// The cross-section runs -0.5..0.5 and is scaled to height by size, but local Z runs 0..1,
		// so the box starts at the current origin instead of centring on it.
		matrix.scale(height, size, len);
		buf.submit(matrix, type, (pose, bb) -> {
			Matrix4f m = pose.pose();
		    bb.addVertex(m, -1/2.0f, -1/2.0f, 0/1.0f).setColor(r, g, b, a).setUv(0.00f, u).setUv2(lx, ly); //y=0, u=0
		    bb.addVertex(m, -1/2.0f, -1/2.0f, 1/1.0f).setColor(r, g, b, a).setUv(0.00f, v).setUv2(lx, ly); //y=1, u=0
		    bb.addVertex(m, -1/2.0f,  1/2.0f, 0/1.0f).setColor(r, g, b, a).setUv(0.25f, u).setUv2(lx, ly); //y=0, u=1/4
		    bb.addVertex(m, -1/2.0f,  1/2.0f, 1/1.0f).setColor(r, g, b, a).setUv(0.25f, v).setUv2(lx, ly); //y=1, u=1/4
		    bb.addVertex(m,  1/2.0f,  1/2.0f, 0/1.0f).setColor(r, g, b, a).setUv(0.50f, u).setUv2(lx, ly); //y=0, u=1/2
		    bb.addVertex(m,  1/2.0f,  1/2.0f, 1/1.0f).setColor(r, g, b, a).setUv(0.50f, v).setUv2(lx, ly); //y=1, u=1/2
		    bb.addVertex(m,  1/2.0f, -1/2.0f, 0/1.0f).setColor(r, g, b, a).setUv(0.75f, u).setUv2(lx, ly); //y=0, u=3/4
		    bb.addVertex(m,  1/2.0f, -1/2.0f, 1/1.0f).setColor(r, g, b, a).setUv(0.75f, v).setUv2(lx, ly); //y=1, u=3/4
		    bb.addVertex(m, -1/2.0f, -1/2.0f, 0/1.0f).setColor(r, g, b, a).setUv(1.00f, u).setUv2(lx, ly); //y=0, u=1
		    bb.addVertex(m, -1/2.0f, -1/2.0f, 1/1.0f).setColor(r, g, b, a).setUv(1.00f, v).setUv2(lx, ly); //y=1, u=1
		});
		matrix.popPose();
	}
	
    /**
     * Flat square frame in the XY plane at local Z zPos, between half-extent 0.5 and an inner
     * half-extent of 0.5 times thickness. Four quads (left, top, right, bottom) each also cover
     * one corner, so they tile the frame without overlap. Example: thickness 0.75 gives inner
     * 0.375, a border 0.125 wide before scaling.
     */
    public static void renderHollowSquare(float r, float g, float b, float a, float size, float len, 
    		float height, float zPos, float thickness, int lx, int ly, PoseStack matrix, RenderBufferWrapper buf) {
    	RenderType type =  ArcaneCircleRenderType.createHollowSquareRenderType(gun, 0, false);
    	
		matrix.pushPose();
		matrix.scale(height, size, len);
		float outer = 1/2.0f;
		float inner = (1/2.0f)*thickness;
		buf.submit(matrix, type, (pose, bb) -> {
			Matrix4f m = pose.pose();   
			bb.addVertex(m, -inner, -inner, zPos).setColor(r, g, b, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -outer, -inner, zPos).setColor(r, g, b, a).setUv(1/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -outer,  outer, zPos).setColor(r, g, b, a).setUv(0/1.0f, 1/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -inner,  outer, zPos).setColor(r, g, b, a).setUv(1/1.0f, 1/1.0f).setUv2(lx, ly);
		});
		buf.submit(matrix, type, (pose, bb) -> {
			Matrix4f m = pose.pose();   
			bb.addVertex(m, -inner,  inner, zPos).setColor(r, g, b, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -inner,  outer, zPos).setColor(r, g, b, a).setUv(1/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m,  outer,  outer, zPos).setColor(r, g, b, a).setUv(0/1.0f, 1/1.0f).setUv2(lx, ly);
			bb.addVertex(m,  outer,  inner, zPos).setColor(r, g, b, a).setUv(1/1.0f, 1/1.0f).setUv2(lx, ly);
		});
		buf.submit(matrix, type, (pose, bb) -> {
			Matrix4f m = pose.pose();
			bb.addVertex(m,  inner,  inner, zPos).setColor(r, g, b, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m,  outer,  inner, zPos).setColor(r, g, b, a).setUv(1/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m,  outer, -outer, zPos).setColor(r, g, b, a).setUv(0/1.0f, 1/1.0f).setUv2(lx, ly);
			bb.addVertex(m,  inner, -outer, zPos).setColor(r, g, b, a).setUv(1/1.0f, 1/1.0f).setUv2(lx, ly);
		});
		buf.submit(matrix, type, (pose, bb) -> {
			Matrix4f m = pose.pose();   
			bb.addVertex(m,  inner, -inner, zPos).setColor(r, g, b, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m,  inner, -outer, zPos).setColor(r, g, b, a).setUv(1/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -outer, -outer, zPos).setColor(r, g, b, a).setUv(0/1.0f, 1/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -outer, -inner, zPos).setColor(r, g, b, a).setUv(1/1.0f, 1/1.0f).setUv2(lx, ly);
		});
		matrix.popPose();
	}
	
	/**
	 * Curved stock: 20 segments, each joining the previous far edge A-B to a new edge C-D placed
	 * by power curves of the segment index, then a flat cap. Only the first six measures are read.
	 */
	public static void renderStock(float[] rgba, float[] measures, int lx, int ly, PoseStack matrix, RenderBufferWrapper buf) {
		RenderType type = ArcaneCircleRenderType.createBoxRenderType(gun, 0);
		float r = rgba[0];
		float g = rgba[1];
		float b = rgba[2];
		float a = rgba[3];
		float len = measures[0];
		float size = measures[1];
		float thickness = measures[2];
		float zPos = measures[3];
		float yPos = measures[4];
		float height = measures[5];
		
		matrix.pushPose();
		matrix.translate(yPos, 0.0f, zPos);
		// Segment edges are placed well outside the -0.5..0.5 unit box, so after scaling the stock
		// reaches far beyond len along Z.
		matrix.scale(height, size, len);

		int pieces = 20;
		float x1 = -1/2.0f;
		float x2 = 1/2.0f;
		float y1 = -1/2.0f;
		float y2 = 1/2.0f;
		float z1 = -1/2.0f;
		float z2 = 1/2.0f;
		// Starting edge A-B is the near side at local Z -0.5, spanning X -0.5 to 0.5.
		float Ax = x1, Az = z1;
		float Bx = x2, Bz = z1;
		float Cx = x1, Cz = z2;
		float Dx = x2, Dz = z2;
		
		float[] diffsCz = new float[] {0, 1.2f, 3, 4.5f, 6.2f, 7.2f, 8.0f, 8.5f, 8.6f};
		diffsCz = new float[] {0, .8f, 1.6f, 2.1f, 2.5f, 2.8f, 3f, 3.1f, 3.05f};
		diffsCz = new float[] {0, 0, 1.5f, 3.5f, 3.2f};
		diffsCz = new float[] {0, 0.2f, 0.4f, 1.8f, 3.4f};
		
		// scale shrinks every curve offset. darken is taken off each channel once per segment, so
		// the cap ends 20 × 0.003 = 0.06 darker than the input.
		float scale = 0.7f;
		float darken = 0.003f;
		float czdiff = 0;
		float dzdiff = 0;
		// each piece continues from the previous one's far edge, bending along parabolic top and bottom curves
		for(int p = 0; p < pieces; p++) {
			r -= darken; g -= darken; b-= darken;
			// czdiff grows faster than dzdiff (0.015 vs 0.004 times p squared); at p = 0 both are
			// 1, at p = 19 they are 6.415 and 2.444.
			czdiff = 1 + parabola(p, 0.015f, 2);
			dzdiff = 1 + parabola(p, 0.004f, 2);
			// The -X corner C bends by -0.09·dzdiff³·0.7 in X and sits at Z 0.5 + 0.7·dzdiff: X
			// -0.563, Z 1.2 at p = 0; about X -1.42, Z 2.21 at p = 19.
			Cx = x1+(parabola_bottom(dzdiff)*scale);  Cz = z2+(dzdiff*scale);
			// The +X corner D uses czdiff: X is 0.5 - 0.0012·czdiff⁴·0.7 and Z is 0.5 +
			// 0.7·czdiff, giving X 0.49916, Z 1.2 at p = 0 and about X -0.92, Z 4.99 at p = 19, so
			// this edge sweeps further.
			Dx = x2+(parabola_top(czdiff)*scale); Dz = z2+(czdiff*scale);
			// Lambdas may capture only effectively final locals, so the values the loop changes
			// are copied, freezing this segment's color and corners.
			final float fr = r, fg = g, fb = b;
			final float fAx = Ax, fAz = Az,
					fBx = Bx, fBz = Bz,
					fCx = Cx, fCz = Cz,
					fDx = Dx, fDz = Dz;
			buf.submit(matrix, type, (pose, bb) -> {
				Matrix4f m = pose.pose();
				// Ten vertices ring the segment's sides: A-C bottom, A-C top, B-D top, B-D bottom,
				// then A-C bottom again, following the same pattern as renderRectPrism.
				bb.addVertex(m, fAx, y1, fAz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				bb.addVertex(m, fCx, y1, fCz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				bb.addVertex(m, fAx, y2, fAz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				
				bb.addVertex(m, fCx, y2, fCz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				bb.addVertex(m, fBx, y2, fBz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				bb.addVertex(m, fDx, y2, fDz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				
				bb.addVertex(m, fBx, y1, fBz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				bb.addVertex(m, fDx, y1, fDz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				bb.addVertex(m, fAx, y1, fAz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
				bb.addVertex(m, fCx, y1, fCz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
			});
			// This segment's far edge becomes the next one's near edge.
			Ax = Cx; Az = Cz;
			Bx = Dx; Bz = Dz;
		}
		// The cap closes the last far edge C-D with full 0..1 UVs, in the final darkened shade.
		final float fr = r, fg = g, fb = b;
		final float fCx = Cx, fCz = Cz,
				fDx = Dx, fDz = Dz;
		buf.submit(matrix, type, (pose, bb) -> {
			Matrix4f m = pose.pose();
			bb.addVertex(m, fCx, y1, fCz).setColor(fr, fg, fb, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, fDx, y1, fDz).setColor(fr, fg, fb, a).setUv(1/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, fCx, y2, fCz).setColor(fr, fg, fb, a).setUv(0/1.0f, 1/1.0f).setUv2(lx, ly);
			bb.addVertex(m, fDx, y2, fDz).setColor(fr, fg, fb, a).setUv(1/1.0f, 1/1.0f).setUv2(lx, ly);
		});
		matrix.popPose();
	}
	
	/**
	 * Curve for the +X edge, -0.0012·x⁴; at x = 6.415 it is about -2.03.
	 */
	public static float parabola_top(float input) {
		return parabola(input, -0.0012f, 4);
	}
	
	/**
	 * Curve for the -X edge, -0.09·x³; at x = 2.444 it is about -1.31.
	 */
	public static float parabola_bottom(float input) {
		return parabola(input, -0.0900f, 3);
	}
	
	/**
	 * Computes scale·input^power with Math.pow; the callers here pass inputs of at least 1 and
	 * whole powers.
	 */
	public static float parabola(float input, float scale, float power) {
		return scale * (float)Math.pow(input, power);
	}
	
	/**
	 * One textured circle drawn as a flat quad in the local XZ plane, turned about Y by angle; [1]
	 * sets its X/Z size, [2] its Y offset, [3] and [4] its Z and X offsets.
	 */
	public static void renderArcaneCircle(float[] rgba, float[] measures, float angle, int lx, int ly, PoseStack matrix, RenderBufferWrapper buf) {
		float r = rgba[0];
		float g = rgba[1];
		float b = rgba[2];
		float a = rgba[3];
		float len = measures[0];
		float size = measures[1];
		float thickness = measures[2];
		float zPos = measures[3];
		float yPos = measures[4];
		float height = measures[5];
		float u = measures[6];
		float v = measures[7];
		
		matrix.pushPose();
		// Translating before rotating makes the circle spin about its own centre at the offset
		// point, not about the gun origin.
		matrix.translate(yPos, thickness, zPos);
		RenderUtils.rotateQ(angle, 0.0f, 1.0f, 0.0f, matrix);
		// Only X and Z are scaled; the quad has no height.
		matrix.scale(size, 1.0f, size);
		// The circle type is built from a scope key and the shared arcane circle texture, then
		// wrapped in the cull layer.
		RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(BUILTIN_TEXT_SCOPE, RenderUtils.arcane_circle, 0, false));
		
		buf.submit(matrix, type, (pose, bb) -> {
			Matrix4f m = pose.pose();
			bb.addVertex(m,  1/2.0f, 0.0f, 1/2.0f).setColor(r, g, b, a).setUv(0/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -1/2.0f, 0.0f, 1/2.0f).setColor(r, g, b, a).setUv(1/1.0f, 0/1.0f).setUv2(lx, ly);
			bb.addVertex(m, -1/2.0f, 0.0f, -1/2.0f).setColor(r, g, b, a).setUv(1/1.0f, 1/1.0f).setUv2(lx, ly);
			bb.addVertex(m, 1/2.0f, 0.0f, -1/2.0f).setColor(r, g, b, a).setUv(0/1.0f, 1/1.0f).setUv2(lx, ly);
		});
    	// Called once per circle, so the builder's two circles are flushed separately.
    	buf.endBatch(type);
		
		matrix.popPose();
	}

	/**
	 * Scope key given to the built-in text render type factory for both circles.
	 */
	private static final String BUILTIN_TEXT_SCOPE = "gun_arcane_circle_builtin_text";

	/**
	 * Every gun entity uses the same static GunEntity.bb as its culling box.
	 */
	@Override
	protected AABB getBoundingBoxForCulling(GunEntity entity) {
		return GunEntity.bb;
	}
}
