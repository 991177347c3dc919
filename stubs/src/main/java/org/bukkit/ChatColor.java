// Stands in for the Bukkit API: only what the plug-in and the stand-in server call.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    /**
     * Turns altColorChar before a colour or format code into the section sign; others stay.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Unlike Bukkit, code letters keep their case.
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
