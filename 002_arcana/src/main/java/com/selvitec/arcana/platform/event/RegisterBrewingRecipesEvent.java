/*
 * An event type that adds no fields or methods to Event.
 */
package com.selvitec.arcana.platform.event;

public class RegisterBrewingRecipesEvent extends Event {
}
