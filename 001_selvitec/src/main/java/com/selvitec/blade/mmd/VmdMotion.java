package com.selvitec.blade.mmd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bone keyframes of a VMD motion, by bone name and sorted by frame (30 frames a second).
 * Morph, camera and light frames are not read.
 */
public class VmdMotion {
    /** A bone's offset from its rest position and its rotation at one frame. */
    public record BoneFrame(int frame, float x, float y, float z, float qx, float qy, float qz, float qw) {}

    private final Map<String, List<BoneFrame>> frames = new HashMap<>();
    private int maxFrame;

    public VmdMotion(InputStream in) throws MmdException {
        MmdReader r;
        try {
            r = new MmdReader(in);
        } catch (IOException e) {
            throw new MmdException("motion could not be read: " + e.getMessage());
        }
        if (!r.name(30).startsWith("Vocaloid Motion Data")) throw new MmdException("not a VMD file");
        r.skip(20);         // model name
        int count = r.count(r.u32(), 111);
        for (int i = 0; i < count; i++) {
            String bone = r.name(15);
            int frame = (int) r.u32();
            BoneFrame f = new BoneFrame(frame, r.f32(), r.f32(), r.f32(), r.f32(), r.f32(), r.f32(), r.f32());
            r.skip(64);     // interpolation curves; frames are blended linearly
            frames.computeIfAbsent(bone, k -> new ArrayList<>()).add(f);
            maxFrame = Math.max(maxFrame, frame);
        }
        frames.values().forEach(list -> list.sort(Comparator.comparingInt(BoneFrame::frame)));
    }

    public int getMaxFrame() {
        return maxFrame;
    }

    /** The frames of one bone, sorted; empty for a bone the motion does not move. */
    public List<BoneFrame> frames(String bone) {
        return frames.getOrDefault(bone, List.of());
    }
}
