package com.selvitec.blade.mmd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The skeleton of a PMD model: each bone's name, parent and rest head position. Vertices, faces
 * and materials are skipped, since only the bones pose the blade.
 */
public class PmdModel {
    /** One bone; {@code parent} is -1 for a root. */
    public record Bone(String name, int parent, float x, float y, float z) {}

    private final List<Bone> bones = new ArrayList<>();

    public PmdModel(InputStream in) throws IOException, MmdException {
        MmdReader r = new MmdReader(in);
        if (!"Pmd".equals(r.name(3))) throw new MmdException("not a PMD file");
        r.f32();            // version
        r.skip(20 + 256);   // model name and comment
        r.skip((long) r.count(r.u32(), 38) * 38);       // vertices
        r.skip((long) r.count(r.u32(), 2) * 2);         // face indices
        r.skip((long) r.count(r.u32(), 70) * 70);       // materials
        int boneCount = r.count(r.u16(), 39);
        for (int i = 0; i < boneCount; i++) {
            String name = r.name(20);
            int parent = r.u16();
            r.u16();        // tail bone
            r.u8();         // bone type
            r.u16();        // IK parent
            float x = r.f32(), y = r.f32(), z = r.f32();
            if (parent != 0xFFFF && parent >= boneCount) throw new MmdException("bone " + name + " has parent " + parent + " of " + boneCount);
            bones.add(new Bone(name, parent == 0xFFFF ? -1 : parent, x, y, z));
        }
    }

    public List<Bone> getBones() {
        return Collections.unmodifiableList(bones);
    }
}
