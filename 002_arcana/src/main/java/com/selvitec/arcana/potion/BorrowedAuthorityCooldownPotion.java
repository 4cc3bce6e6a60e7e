package com.selvitec.arcana.potion;

/** Time before an entity can be struck by Borrowed Authority again; kept out of sight. */
public class BorrowedAuthorityCooldownPotion extends CooldownPotion {
    protected BorrowedAuthorityCooldownPotion() {
    }
}
