// Stand-in for the Bukkit API: only the colour-code translation the plugin calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    public static final char COLOR_CHAR = '\u00A7';

    /** The given char before a colour or format code (0-9, a-f, k-o, r) becomes the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-or])", Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate).replaceAll(String.valueOf(COLOR_CHAR));
    }
}
