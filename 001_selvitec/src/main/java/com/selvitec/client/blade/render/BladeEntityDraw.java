package com.selvitec.client.blade.render;

import com.selvitec.blade.obj.ObjGroup;
import com.selvitec.blade.obj.ObjModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Small helpers shared by the blade-entity renderers: definition-id parsing
 * (a malformed string must degrade, not crash the client) and group fetch +
 * submission boilerplate.
 */
final class BladeEntityDraw {
    private BladeEntityDraw() {}

    /** Parses a definition id, falling back on garbage input. */
    static Identifier id(String value, Identifier fallback) {
        // tryParse yields null for a malformed string, which selects the fallback.
        Identifier parsed = Identifier.tryParse(value);
        return parsed != null ? parsed : fallback;
    }

    /** Looks up {@code model}'s group, tolerating an unloaded model (null). */
    static ObjGroup group(Identifier model, String groupName) {
        ObjModel loaded = BladeModelManager.get(model);
        // Null when the model is not loaded, for example before or during a resource reload.
        return loaded != null ? loaded.group(groupName) : null;
    }

    /** Submits one group's custom geometry with the given render type. */
    static void submit(OrderedSubmitNodeCollector collector, PoseStack pose, ObjGroup group,
                       RenderType pass, ObjRenderer.Options options) {
        // A null group, from either lookup, draws nothing instead of failing.
        if (group == null) return;
        collector.submitCustomGeometry(pose, pass,
                (last, vc) -> ObjRenderer.draw(vc, last, group, pass, options));
    }
}
