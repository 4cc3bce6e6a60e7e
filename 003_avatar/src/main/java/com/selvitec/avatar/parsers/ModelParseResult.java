package com.selvitec.avatar.parsers;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/** Parse result shared by the model format parsers. */
public record ModelParseResult(
        CompoundTag textures,
        List<CompoundTag> animationList,
        CompoundTag modelNbt
) {}
