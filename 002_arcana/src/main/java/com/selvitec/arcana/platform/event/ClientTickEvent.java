/*
 * Data-less Pre and Post markers; they extend Event, not ClientTickEvent, so ClientTickEvent
 * listeners never receive them.
 */
package com.selvitec.arcana.platform.event;

/** Client-side per-tick events. */
public class ClientTickEvent extends Event
{
    public static class Pre extends Event {}

    public static class Post extends Event {}
}
