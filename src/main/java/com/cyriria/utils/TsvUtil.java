/*
 * Text checks for names, mail addresses and mixed letter-digit strings, each one regular
 * expression over the whole string.
 */
package com.cyriria.utils;

import java.util.regex.Pattern;

public class TsvUtil
{
    /**
     * Removes the characters that may not stand in the panel's XML: the markup characters and
     * control characters. Callers reject a name when the result differs from it.
     */
    public static String StringFilter(String str)
    {
        // \p{Cntrl} covers the ASCII control codes, tabs and line breaks included, so Front<door>
        // becomes Frontdoor.
        return str.replaceAll("[<>&'\"\\p{Cntrl}]", "");
    }

    public static boolean isValidMailAddr(String mail)
    {
        // Pattern.matches needs the whole string to fit, and the domain needs at least one dot, so
        // me@org fails.
        return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", mail);
    }

    /**
     * True when the text mixes letters with digits, so a plain phone number answers false.
     */
    public static boolean isCharAndNumber(String str)
    {
        return str.matches(".*[A-Za-z].*") && str.matches(".*[0-9].*");
    }
}
