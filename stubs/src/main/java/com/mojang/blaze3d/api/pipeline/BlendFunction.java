// Stand-in for Blaze3D's BlendFunction: how drawn colour mixes with what is already there.
package com.mojang.blaze3d.api.pipeline;

public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
    public static final BlendFunction ADDITIVE = new BlendFunction("additive");
    public static final BlendFunction LIGHTNING = new BlendFunction("lightning");
    public static final BlendFunction OVERLAY = new BlendFunction("overlay");
}
