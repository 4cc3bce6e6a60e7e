/*
 * An event subclass with no fields or methods of its own. It can be told apart only by its type.
 */
package com.selvitec.arcana.platform.event;

public class ServerEventsMarker extends Event {
}
