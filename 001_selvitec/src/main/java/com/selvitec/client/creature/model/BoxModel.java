package com.selvitec.client.creature.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A box-based model collected from box builders.
 */
public abstract class BoxModel {
    public int textureWidth = 64;
    public int textureHeight = 32;
    /**
     * Boxes are kept in the order accept received them; the same part added twice appears twice.
     */
    public final List<BoxPart> boxList = new ArrayList<>();

    protected BoxModel() {
    }

    /** Box-builder entry point; adds a box part to this model. */
    public void accept(BoxPart part) {
        boxList.add(part);
    }
}
