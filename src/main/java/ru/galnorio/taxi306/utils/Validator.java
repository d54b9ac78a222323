/*
 * Accepts a phone string only if it is non-null and wholly matches Android's PHONE pattern.
 */
package ru.galnorio.taxi306.utils;

import android.util.Patterns;

public final class Validator {
    public static boolean isValidPhone(CharSequence target) {
        return (target != null && Patterns.PHONE.matcher(target).matches());
    }
}
