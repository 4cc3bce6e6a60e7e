/*
 * Wraps another MultiBufferSource so that every render type requested through it first passes
 * through ArcaneCircleRenderType.wrapClipLayer, using the clip parameters fixed at construction.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public class ClippedRenderTypeBuffer implements MultiBufferSource {
	MultiBufferSource delegate;
	boolean flag;
	double pitch, yaw, x, y, z, p, size;
	Matrix4f m;

	public ClippedRenderTypeBuffer(MultiBufferSource buffer, boolean flag, double pitch, double yaw, double x, double y, double z, double p, double size, Matrix4f m) {
		this.delegate=buffer;
		this.flag=flag;
		this.pitch=pitch;
		this.yaw=yaw;
		this.x=x;
		this.y=y;
		this.z=z;
		this.p=p;
		this.size=size;
		this.m=m;
	}

	@Override
	public VertexConsumer getBuffer(RenderType pRenderType) {
		return delegate.getBuffer(ArcaneCircleRenderType.wrapClipLayer(pRenderType,flag,pitch,yaw,x,y,z,p,size,m));
	}
}
