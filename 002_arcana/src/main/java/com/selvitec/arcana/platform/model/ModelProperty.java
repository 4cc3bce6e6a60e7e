package com.selvitec.arcana.platform.model;

/**
 * Model property tag. It carries no data; only its identity matters.
 */
public final class ModelProperty<T> {}
