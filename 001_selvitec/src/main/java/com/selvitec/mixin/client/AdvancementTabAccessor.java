package com.selvitec.mixin.client;

import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads a tab's widget map and scroll offsets for the recipe-view click hit-test. */
@Mixin(AdvancementTab.class)
public interface AdvancementTabAccessor {

    /**
     * Returns the tab's own map field directly; the click hook only reads its values.
     */
    @Accessor("widgets")
    Map<AdvancementHolder, AdvancementWidget> selvitec$widgets();

    /**
     * Scroll offsets are passed through unchanged; the recipe view applies them itself.
     */
    @Accessor("scrollX")
    double selvitec$scrollX();

    @Accessor("scrollY")
    double selvitec$scrollY();
}
