package com.selvitec.arcana.platform.event;

/** Inter-mod message enqueue phase. */
public class InterModEnqueueEvent extends Event {}
