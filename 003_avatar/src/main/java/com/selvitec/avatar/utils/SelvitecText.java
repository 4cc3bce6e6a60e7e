package com.selvitec.avatar.utils;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

public class SelvitecText extends TranslatableContents {
	
	public SelvitecText() {
		// Plain key "selvitec". "Selvitec" is the fallback text when no translation exists.
		super("selvitec", "Selvitec", NO_ARGS);
	}
	
	public SelvitecText(String string) {
		// Prefixes every key with "selvitec.avatar.". There is no fallback, so a missing translation
		// shows the key.
		super("selvitec.avatar." + string, null, NO_ARGS);
	}
	
	public SelvitecText(String string, Object... args) {
		super("selvitec.avatar." + string, null, args);
	}
	
	public static MutableComponent of() {
		return MutableComponent.create(new SelvitecText());
	}
	
	public static MutableComponent of(String string) {
		return MutableComponent.create(new SelvitecText(string));
	}
	
	public static MutableComponent of(String string, Object... args) {
		return MutableComponent.create(new SelvitecText(string, args));
	}
}
