/*
 * Stand-in for the input validation library's servlet configuration, which no registry serves.
 * The container's input validation library sets it as the servlet-context attribute
 * "syrenia_yiv_servlet.validation_config".
 */
package syrenia.security.yiv.servlet;

import java.util.Properties;
import java.util.regex.Pattern;

import syrenia.security.yiv.YIVException;

/**
 * Maps a parameter name to the regular expression its values must match.
 */
public class InputValidationConfig
{
    private final Properties _rules;

    public InputValidationConfig(Properties rules)
    {
        _rules = rules;
    }

    /**
     * Returns null when the parameter has no rule.
     */
    public ParameterConfig getParameterConfig(String name)
    {
        String regex = (_rules == null || name == null) ? null : _rules.getProperty(name);
        return regex == null ? null : new ParameterConfig(name, Pattern.compile(regex));
    }

    public static class ParameterConfig
    {
        private final String _name;
        private final Pattern _pattern;

        ParameterConfig(String name, Pattern pattern)
        {
            _name = name;
            _pattern = pattern;
        }

        /**
         * Returns a value that matches the rule; refuses any other.
         */
        public String treat(String value)
            throws YIVException
        {
            if (value == null || !_pattern.matcher(value).matches())
            {
                throw new YIVException("Value of " + _name + " does not match " + _pattern);
            }
            return value;
        }
    }
}
