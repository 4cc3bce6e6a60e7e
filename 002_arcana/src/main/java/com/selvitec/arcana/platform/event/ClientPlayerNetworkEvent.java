package com.selvitec.arcana.platform.event;

/**
 * Client network connection events.
 */
public class ClientPlayerNetworkEvent extends Event
{
    /** Fired once a client has joined a world. */
    public static class LoggingIn extends Event {}

    /** Fired when a client disconnects from a world. */
    public static class LoggingOut extends Event {}
}
