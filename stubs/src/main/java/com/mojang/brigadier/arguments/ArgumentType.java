// Stand-in for Brigadier's ArgumentType: parses one argument value from command text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Parses with the command's source at hand, for arguments that need it. */
    default <S> T parse(StringReader reader, S source) throws CommandSyntaxException {
        return parse(reader);
    }
}
