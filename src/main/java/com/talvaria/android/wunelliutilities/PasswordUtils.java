/*
 * Checks a password against a chosen set of rules. ALL switches on every rule, and an empty rule
 * set accepts any password.
 */
package com.talvaria.android.wunelliutilities;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;

import java.util.EnumSet;

public class PasswordUtils {

    public enum Validation {
        ALL,
        UPPER,
        LOWER,
        DIGIT,
        EIGHT,
        SPECIAL
    }

    public static boolean isPasswordValid(String password, EnumSet<Validation> rules) {
        // upper is true when lowercasing changes the string, meaning at least one character has a
        // lowercase form. lower works the same way in the other direction.
        boolean upper = !password.equals(password.toLowerCase(LocaleUtils.getLocale()));
        boolean lower = !password.equals(password.toUpperCase(LocaleUtils.getLocale()));
        boolean eight = password.length() >= 8;
        // SPECIAL fails when every character is an ASCII letter, digit or space. For example,
        // "Abcdefg1" checked with ALL fails only this rule.
        boolean alphaNumericOnly = password.matches("[A-Za-z0-9 ]*");
        boolean hasDigit = password.matches(".*\\d+.*");

        return !(((rules.contains(Validation.ALL) || rules.contains(Validation.UPPER)) && !upper)
                || ((rules.contains(Validation.ALL) || rules.contains(Validation.LOWER)) && !lower)
                || ((rules.contains(Validation.ALL) || rules.contains(Validation.EIGHT)) && !eight)
                || ((rules.contains(Validation.ALL) || rules.contains(Validation.SPECIAL)) && alphaNumericOnly)
                || ((rules.contains(Validation.ALL) || rules.contains(Validation.DIGIT)) && !hasDigit));

    }
}
