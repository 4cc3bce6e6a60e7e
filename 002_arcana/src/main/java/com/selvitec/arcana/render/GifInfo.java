/*
 * Records the frame cell size and frame count of a loaded GIF atlas.
 */
package com.selvitec.arcana.render;

public class GifInfo {
	public GifInfo(int w, int h, int f) {
		width=w;
		height=h;
		framecount=f;
	}
	
	public int width=0;
	public int height=0;
	public int framecount=0;
}
