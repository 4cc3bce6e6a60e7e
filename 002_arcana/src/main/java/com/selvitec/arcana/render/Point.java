/*
 * Mutable float 3D point whose shift methods change it in place and return it for chaining, with
 * helpers to interpolate between points and to emit one as a coloured vertex.
 */
package com.selvitec.arcana.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import org.joml.Matrix4f;

public class Point {
    public float x = 0f;
    public float y = 0f;
    public float z = 0f;

    public Point(){

    }

    public Point(float x, float y, float z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point clone(){
        return new Point(x, y, z);
    }

    public static Point point(){
        return new Point();
    }

    public Point shiftX(float factor){
        this.x += factor;
        return this;
    }

    public Point shiftY(float factor){
        this.y += factor;
        return this;
    }

    public Point shiftZ(float factor){
        this.z += factor;
        return this;
    }

    /**
     * The double overloads narrow each sum back to float through compound assignment.
     */
    public Point shiftX(double factor){
        this.x += factor;
        return this;
    }

    public Point shiftY(double factor){
        this.y += factor;
        return this;
    }

    public Point shiftZ(double factor){
        this.z += factor;
        return this;
    }

    /**
     * Blends linearly from rewind (partial 0) to this point (partial 1) into a new Point. For
     * example, rewind x 2, this x 6 and partial 0.25 give x 3.
     */
    public Point partial(Point rewind, float partial){
        return new Point(
                rewind.x + (x - rewind.x) * partial,
                rewind.y + (y - rewind.y) * partial,
                rewind.z + (z - rewind.z) * partial
        );
    }

    /**
     * col must hold at least four entries, read as r, g, b, a. The consumer is returned so the
     * caller can chain further attributes.
     */
    public static VertexConsumer addPointAt(VertexConsumer tess, Matrix4f m, ArrayList<Point> Points, int i , float[] col) {
        return tess.addVertex(m, Points.get(i).x , Points.get(i).y, Points.get(i).z).setColor(col[0], col[1], col[2], col[3]);
    }
}
