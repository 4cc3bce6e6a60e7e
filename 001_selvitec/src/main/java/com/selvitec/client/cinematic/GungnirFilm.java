package com.selvitec.client.cinematic;

/** The live numbers the cutscene is scaled to: the throw's scale and its blast radius. */
public interface GungnirFilm {
    /**
     * GungnirCutscenes reads both values once, when it builds the cutscene.
     */
    double scale();

    float radius();
}
