package com.selvitec.arcana.capabilities;

import com.selvitec.arcana.containers.ScrollCaseInventoryType;
import com.selvitec.arcana.containers.ScrollCaseItemAccessItemHandler;
import com.selvitec.arcana.platform.capabilities.ItemCapability;

import net.minecraft.resources.Identifier;

public class ModCapabilities {
    /**
     * Item capability keyed by selvitec:scroll_case_inventory. Lookups yield a
     * ScrollCaseItemAccessItemHandler and take a ScrollCaseInventoryType as the second type
     * argument.
     */
    public static final ItemCapability<ScrollCaseItemAccessItemHandler, ScrollCaseInventoryType> SCROLL_CASE = ItemCapability.create(
            Identifier.fromNamespaceAndPath("selvitec", "scroll_case_inventory"),
            ScrollCaseItemAccessItemHandler.class,
            ScrollCaseInventoryType.class
    );
}
