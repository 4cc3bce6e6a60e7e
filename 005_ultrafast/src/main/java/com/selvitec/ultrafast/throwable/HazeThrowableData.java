package com.selvitec.ultrafast.throwable;

/**
 * Dados de uma granada de nevoa ({@code selvitec:haze}); nao tem campos proprios.
 */
public class HazeThrowableData extends ThrowableData {
}
