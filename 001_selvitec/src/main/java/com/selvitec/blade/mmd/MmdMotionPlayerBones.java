package com.selvitec.blade.mmd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Plays a {@link VmdMotion} on a {@link PmdModel} skeleton and keeps, per bone, the skinning
 * matrix that carries a rest-pose point to its posed place.
 */
public class MmdMotionPlayerBones {

    /** A 4×4 matrix handed out as 16 floats in row-major order. */
    public static final class SkinningMatrix {
        final Matrix4f m = new Matrix4f();

        public void getValue(float[] out) {
            // JOML stores columns; the transpose's columns are the rows.
            new Matrix4f(m).transpose().get(out);
        }
    }

    public SkinningMatrix[] _skinning_mat = new SkinningMatrix[0];

    private PmdModel pmd;
    private VmdMotion vmd;
    private final Map<String, Integer> indexByName = new HashMap<>();

    public void setPmd(PmdModel pmd) {
        this.pmd = pmd;
        indexByName.clear();
        List<PmdModel.Bone> bones = pmd.getBones();
        _skinning_mat = new SkinningMatrix[bones.size()];
        for (int i = 0; i < bones.size(); i++) {
            _skinning_mat[i] = new SkinningMatrix();
            // The first bone of a name wins, as MMD resolves motion tracks.
            indexByName.putIfAbsent(bones.get(i).name(), i);
        }
    }

    public void setVmd(VmdMotion vmd) throws MmdException {
        if (vmd == null) throw new MmdException("no motion");
        this.vmd = vmd;
    }

    /** -1 for a bone the skeleton lacks. */
    public int getBoneIndexByName(String name) {
        return indexByName.getOrDefault(name, -1);
    }

    /** Poses every bone at {@code timeMs} into the motion. */
    public void updateMotion(float timeMs) throws MmdException {
        if (pmd == null) throw new MmdException("no skeleton");
        if (vmd == null) throw new MmdException("no motion");
        float frame = timeMs * 30f / 1000f;
        List<PmdModel.Bone> bones = pmd.getBones();
        Matrix4f[] global = new Matrix4f[bones.size()];
        for (int i = 0; i < bones.size(); i++) {
            globalOf(i, bones, frame, global, 0);
        }
        for (int i = 0; i < bones.size(); i++) {
            PmdModel.Bone b = bones.get(i);
            _skinning_mat[i].m.set(global[i]).translate(-b.x(), -b.y(), -b.z());
        }
    }

    private Matrix4f globalOf(int i, List<PmdModel.Bone> bones, float frame, Matrix4f[] global, int depth)
            throws MmdException {
        if (global[i] != null) return global[i];
        if (depth > bones.size()) throw new MmdException("bone parents form a loop");
        PmdModel.Bone b = bones.get(i);
        Matrix4f local = local(b, frame);
        Matrix4f result;
        if (b.parent() < 0) {
            result = new Matrix4f().translate(b.x(), b.y(), b.z()).mul(local);
        } else {
            PmdModel.Bone p = bones.get(b.parent());
            result = new Matrix4f(globalOf(b.parent(), bones, frame, global, depth + 1))
                    .translate(b.x() - p.x(), b.y() - p.y(), b.z() - p.z()).mul(local);
        }
        global[i] = result;
        return result;
    }

    /** The bone's keyed offset and rotation at {@code frame}, blended between its neighbours. */
    private Matrix4f local(PmdModel.Bone bone, float frame) {
        List<VmdMotion.BoneFrame> track = vmd.frames(bone.name());
        if (track.isEmpty()) return new Matrix4f();
        VmdMotion.BoneFrame a = track.get(0), b = a;
        for (VmdMotion.BoneFrame f : track) {
            if (f.frame() <= frame) a = f;
            if (f.frame() >= frame) { b = f; break; }
            b = f;
        }
        float t = b.frame() == a.frame() ? 0f : (frame - a.frame()) / (b.frame() - a.frame());
        t = Math.max(0f, Math.min(1f, t));
        Quaternionf q = new Quaternionf(a.qx(), a.qy(), a.qz(), a.qw())
                .slerp(new Quaternionf(b.qx(), b.qy(), b.qz(), b.qw()), t);
        return new Matrix4f().translate(
                a.x() + (b.x() - a.x()) * t,
                a.y() + (b.y() - a.y()) * t,
                a.z() + (b.z() - a.z()) * t).rotate(q);
    }
}
