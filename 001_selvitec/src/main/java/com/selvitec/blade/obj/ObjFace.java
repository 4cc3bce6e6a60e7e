package com.selvitec.blade.obj;

/**
 * One triangle, corners as parallel arrays indexed 0-2: {@code position[c]} is
 * {@code {x, y, z}}, {@code uv[c]} is {@code {u, v}} or {@code null} if any corner
 * carried no texture coordinate, and {@code normal[c]} is {@code {nx, ny, nz}}
 * (computed from the winding when any corner had no normal of its own).
 *
 * <p>The arrays are copies of the parsed vertex data and are not shared with other faces.
 */
public record ObjFace(float[][] position, float[][] uv, float[][] normal) {}
