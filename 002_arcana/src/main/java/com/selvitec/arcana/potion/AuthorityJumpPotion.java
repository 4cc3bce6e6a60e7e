package com.selvitec.arcana.potion;

/** Marks a player just launched by a Borrowed Authority jump; kept out of sight. */
public class AuthorityJumpPotion extends CooldownPotion {
    protected AuthorityJumpPotion() {
    }
}
