package com.selvitec.arcana.platform.event;

/**
 * Posted on the mod bus once every registration event has run, for setup that needs the
 * registered objects.
 */
public class FMLCommonSetupEvent extends Event {
}
