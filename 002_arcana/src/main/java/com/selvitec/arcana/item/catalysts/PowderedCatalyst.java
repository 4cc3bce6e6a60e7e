package com.selvitec.arcana.item.catalysts;

import com.selvitec.arcana.item.ItemBase;

/**
 * A ground catalyst put into an arcane circle. Its name is what the circle records and what the
 * circle recipes are made of.
 */
public class PowderedCatalyst extends ItemBase {
    private final String catalystName;

    public PowderedCatalyst(String name, String catalystName) {
        super(name);
        this.catalystName = catalystName;
    }

    public String getCatalystName() {
        return catalystName;
    }
}
