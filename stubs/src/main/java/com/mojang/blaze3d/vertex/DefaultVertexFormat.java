// Stand-in for Blaze3D's DefaultVertexFormat: the game's vertex formats.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.api.vertex.VertexFormat;

import java.util.List;

/**
 * Formats here are only attribute names, whereas Blaze3D's give element types and byte layouts.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("position", List.of("Position"));
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", List.of("Position", "Color"));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color", List.of("Position", "UV0", "Color"));
    public static final VertexFormat POSITION_TEX_LIGHTMAP_COLOR = new VertexFormat("position_tex_lightmap_color", List.of("Position", "UV0", "UV2", "Color"));
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));

    private DefaultVertexFormat() {
    }
}
