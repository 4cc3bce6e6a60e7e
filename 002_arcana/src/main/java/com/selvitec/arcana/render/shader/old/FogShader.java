/*
 * Sets up a fog shader program's uniforms and depth texture. Float buffers hold the current
 * settings, and the setters write into them. initFog pushes each value to its uniform, copies the
 * framebuffer depth into a texture on unit 17 when doDepth allows, and rebinds the fog texture on
 * unit 0. The glUniform calls affect whichever GL program is current, so prog must be in use
 * before initFog runs.
 */
package com.selvitec.arcana.render.shader.old;

import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.tile.ArcanaRenderRL;
import com.mojang.blaze3d.backend.opengl.GlStateManager;

import java.nio.FloatBuffer;

import net.minecraft.resources.Identifier;

import org.lwjgl.opengl.GL13C;
import org.lwjgl.opengl.GL30;
import org.lwjgl.BufferUtils;

public class FogShader {
	public static Identifier FOG_TEX = ArcanaRenderRL.fog;
	public static Identifier DEPTH_TEX = ArcanaRenderRL.fog;
	/**
	 * Static and shared by every instance. depth sets it to false, so the depth copy happens once
	 * until something sets it back to true.
	 */
	public static boolean doDepth = true;
	int prog = -1;
	
	FloatBuffer SMOKE_SOFTNESS;
	FloatBuffer SMOKE_COLOR;
	FloatBuffer Z_NEAR_FAR;
	FloatBuffer W_H;
	FloatBuffer INVERTED;
	FloatBuffer matrix;

public FogShader(int prog)
{
	this.prog = prog;
	SMOKE_SOFTNESS = BufferUtils.createFloatBuffer(1);
	SMOKE_COLOR = BufferUtils.createFloatBuffer(4);
	Z_NEAR_FAR = BufferUtils.createFloatBuffer(2);
	W_H = BufferUtils.createFloatBuffer(2);
	INVERTED = BufferUtils.createFloatBuffer(2);
	matrix = BufferUtils.createFloatBuffer(16);

	this.smoke(.06f);
	this.color(1.0f, 1.0f,1.0f,0.7f);
	this.nearfar(0.07f,400.0f);
}

public void smoke(float f)
{
	// Each setter rewinds the buffer to 0 before its puts, so repeated calls overwrite the same
	// slots instead of overflowing. The set_ methods read by absolute index, so the position left
	// behind does not matter.
	SMOKE_SOFTNESS.position(0);
	SMOKE_SOFTNESS.put(f);
}

public void nearfar(float n, float f)
{
	Z_NEAR_FAR.position(0);
	Z_NEAR_FAR.put(n);
	Z_NEAR_FAR.put(f);
}

public void color(float r, float g, float b, float a)
{
	SMOKE_COLOR.position(0);
	SMOKE_COLOR.put(r);
	SMOKE_COLOR.put(g);
	SMOKE_COLOR.put(b);
	SMOKE_COLOR.put(a);
}

public void resize(float w, float h)
{
	W_H.position(0);
	// Stores reciprocals: a 1920x1080 viewport gives about 0.000521 and 0.000926, and a zero size
	// gives Infinity.
	W_H.put(1.0f / w);
	W_H.put(1.0f / h);
}

public void initFog(int w, int h) {
	// resize has to run before set_inverted, which reads W_H; each printGLERROR labels the step
	// just run.
	resize(w, h);
	this.printGLERROR("RESIZE");
	this.set_near_far();
	this.printGLERROR("SET_NEAR_FAR");
	this.set_inverted();
	this.printGLERROR("SET_INVERTED");
	this.set_smoke_color();
	this.printGLERROR("SET_COLOR");
	this.set_smoke_softness();
	this.printGLERROR("SET_SOFTNESS");
	this.depth(w, h);
	this.printGLERROR("DEPTH");
	finishFog();
}

public void finishFog()
{
	GL13C.glActiveTexture(GL13C.GL_TEXTURE0);
	printGLERROR("ACTIVE0");
	// Unit 0 is set through both raw GL and GlStateManager, so the state manager's record matches
	// before the fog texture is bound.
	GlStateManager._activeTexture(GL13C.GL_TEXTURE0);
	RenderUtils.bindTexture(FOG_TEX);
	printGLERROR("BIND");
}
public void depth(int w, int h)
{
	GL30.glEnable(GL30.GL_DEPTH_TEST);
	GL13C.glActiveTexture(GL13C.GL_TEXTURE17);
	RenderUtils.bindTexture(DEPTH_TEX);
	printGLERROR("BINDTEXTURE");
	GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MIN_FILTER, GL30.GL_NEAREST);
	GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MAG_FILTER, GL30.GL_NEAREST);
	GL30.glTexParameterf(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP);
	GL30.glTexParameterf(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP);
	printGLERROR("PARAMETER");
	if(doDepth)
		GL30.glCopyTexImage2D(GL30.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT, 0, 0, w, h, 0);

	printGLERROR("TEXIMAGE");
	GlStateManager._glUniform1i(uni("uDepthTexture"), 17);
	doDepth = false;
}

public void set_near_far()
{
	GL30.glUniform2f(uni("uNearFar"), Z_NEAR_FAR.get(0), Z_NEAR_FAR.get(1));
}

public void set_inverted()
{
	GL30.glUniform2f(uni("uInvertedVp"), W_H.get(0), W_H.get(1));
}

public void set_smoke_color()
{
	GL30.glUniform4f(uni("uSmokeColor"), SMOKE_COLOR.get(0), SMOKE_COLOR.get(1), SMOKE_COLOR.get(2), SMOKE_COLOR.get(3));
}

public void set_smoke_softness()
{
	GL30.glUniform1f(uni("uSmokeSoftness"), SMOKE_SOFTNESS.get(0));
}

public int uni(String s)
{
	// The location is looked up on every call. GL returns -1 for a name the program lacks, and a
	// uniform call with -1 is ignored.
	return GlStateManager._glGetUniformLocation(prog, s);
}

public void printGLERROR(String s)
{
	int errorCheckValue = GL30.glGetError();
	if(errorCheckValue != GL30.GL_NO_ERROR)
	{
		System.err.println(s + ": Could not create shaders " + errorCheckValue);
	}
}

}
