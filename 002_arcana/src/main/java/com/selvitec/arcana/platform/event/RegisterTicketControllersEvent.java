/*
 * Event type whose register method accepts any object as a controller.
 */
package com.selvitec.arcana.platform.event;

public class RegisterTicketControllersEvent extends Event {
    public void register(Object controller) {}
}
