package com.selvitec.client.render;

import java.util.function.Consumer;

/**
 * One post-processing pass: the program name and a callback that fills the pass's {@code FxPass}
 * block by name through {@link Uniforms}.
 */
public record PostPass(String program, Consumer<Uniforms> setup) {}
