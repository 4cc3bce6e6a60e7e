package com.selvitec.blade.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named face group: every face after a {@code g} statement with that name (or
 * {@code o}, when the file has no {@code g} statements).
 *
 * <p>Faces before any grouping statement live in a group named {@code "Default"}.
 * The material is that of the first face (a group "uses" one material by
 * convention; mixing is not interpreted).
 */
public final class ObjGroup {

    private final String name;
    private final List<ObjFace> faces = new ArrayList<>();
    /**
     * Starts empty, so a group selected but never given a face reports "" as its material.
     */
    private String material = "";

    ObjGroup(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    /** The material name of the first face, or {@code ""} when there is none. */
    public String material() {
        return material;
    }

    public List<ObjFace> faces() {
        // Read-only view; faces are only added through addFace while parsing.
        return Collections.unmodifiableList(faces);
    }

    /** {@code material} is recorded only for the group's first face. */
    void addFace(ObjFace face, String currentMaterial) {
        // Later usemtl changes within the group do not alter the group's material.
        if (faces.isEmpty()) {
            material = currentMaterial;
        }
        faces.add(face);
    }
}
