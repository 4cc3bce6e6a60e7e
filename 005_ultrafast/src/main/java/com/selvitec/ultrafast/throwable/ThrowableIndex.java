package com.selvitec.ultrafast.throwable;

import net.minecraft.resources.Identifier;

/**
 * Indice de um tipo de throwable: o {@code type} (qual efeito executa), a
 * chave do nome e o dado especifico do efeito.
 *
 * @param id       o {@link Identifier} do throwable
 * @param type     categoria do efeito, um dos {@code TYPE_*} do
 *                 {@link ThrowableIndexLoader}
 * @param nameKey  chave de traducao do nome
 * @param data     dado especifico do efeito ({@link ExplodeThrowableData},
 *                 {@link DazzleThrowableData} ou {@link HazeThrowableData})
 */
public record ThrowableIndex(Identifier id, String type, String nameKey, ThrowableData data) {
}
