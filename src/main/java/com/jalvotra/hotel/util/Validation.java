/*
 * Checks EditText contents and reports problems through the field's error. isEmailAddress and
 * isPhoneNumber share isValid, which clears the error first and requires text through hasText only
 * when asked. It then matches the trimmed text against a regex, so an empty optional field passes.
 */
package com.jalvotra.hotel.util;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Form field checks. Each one sets the field's error when the check fails (and clears it when it
 * passes) and returns the result.
 */
public class Validation {
    private static final String EMAIL_REGEX = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
    /**
     * An optional leading + then 6 to 15 digits: +6281234567890 passes, and 0812-345 fails on the
     * dash.
     */
    private static final String PHONE_REGEX = "^\\+?[0-9]{6,15}$";

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL_REGEX, "Invalid e-mail address", required);
    }

    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, "Invalid phone number", required);
    }

    private static boolean isValid(EditText editText, String regex, String errorMessage, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        // hasText sets its own "Required" error, so the regex message isn't added on top.
        if (required && !hasText(editText)) {
            return false;
        }
        if (text.length() > 0 && !Pattern.matches(regex, text)) {
            editText.setError(errorMessage);
            return false;
        }
        return true;
    }

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    public static boolean minLength(EditText editText, int length) {
        editText.setError(null);
        // Counts untrimmed characters, unlike the other checks, so spaces count toward the
        // minimum.
        if (editText.getText().toString().length() < length) {
            editText.setError("At least " + length + " characters");
            return false;
        }
        return true;
    }
}
