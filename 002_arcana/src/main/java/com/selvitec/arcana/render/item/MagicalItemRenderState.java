/*
 * Carries per-frame values from extractArgument to submit for the item renderers in this package,
 * through package-private fields set directly. Colour channels default to 255, alpha to 1 and
 * render to true.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.util.UnorderedList;

import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class MagicalItemRenderState {
    boolean render = true;
    long time = 0;
    QuadCollection model;
    ItemStack stack = ItemStack.EMPTY;

    float r = 255;
    float g = 255;
    float b = 255;
    float a = 1;

    float progress = 0;
    float useTicks = 0;

    int colorIndex = 0;
    ItemDisplayContext transform = ItemDisplayContext.NONE;

    UnorderedList arcaneCircleCatalysts;
    boolean arcaneCircleCloth;

}
