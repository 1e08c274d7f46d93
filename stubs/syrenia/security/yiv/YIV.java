/*
 * Stand-in for the input validation library's YIV class, which no registry serves: only the
 * members this project calls.
 */
package syrenia.security.yiv;

import org.apache.commons.lang.StringEscapeUtils;

public class YIV
{
    public static final int YIV_FLAG_NONE = 0;

    /**
     * Removes markup tags and control characters.
     */
    public static String getStripped(String input)
    {
        if (input == null)
        {
            return null;
        }
        return input.replaceAll("<[^>]*>", "").replaceAll("\\p{Cntrl}", "");
    }

    /**
     * HTML-escapes the input. This stand-in ignores the second argument and the flags.
     */
    public static String getHtml(String input, String allowed, int flags)
    {
        return StringEscapeUtils.escapeHtml(input);
    }
}
