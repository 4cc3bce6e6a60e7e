package com.selvitec.arcana.render.gui;

import net.minecraft.client.gui.components.Checkbox;

//A checkbox which does not activate any events.
public class NoActionCheckbox implements Checkbox.OnValueChange {
    /**
     * Left empty on purpose, so toggling has no side effect.
     */
    @Override
    public void onValueChange(Checkbox pCheckbox, boolean pValue) {

    }
}
