/*
 * Checks whether a document number carries a matching check digit. The first run of digits in the
 * input must be exactly nine long, and its ninth digit must equal a weighted modulo-11 value
 * computed from the first eight. One shared instance is created on first use through the holder
 * class and keeps no per-call state.
 */
package pt.ctt.d2.courier.preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton que valida um numero de documento. Do numero recebido, sao extraidos os
 * primeiros digitos e assim valida numero.
 */
public class DocumentNumberValidator {
    private static int[] WEIGHTS = {7, 9, 5, 3, 2, 4, 6, 8};
    private static Pattern DIGITS_PATTERN = Pattern.compile("\\d+");

    // Check digit: weighted sum modulo 11
    private int computeCheckDigit(String documentNumber) {
        char[] digits = documentNumber.toCharArray();
        int sum = 0;
        for (int i = 0; i < digits.length; i++) {
            int digit = Character.getNumericValue(digits[i]);
            // Weights are taken from the right: in an 8-digit input the last digit gets 7 and the
            // first gets 8. For 00000001 the sum is 7 and 11-7 gives 4, so 000000014 passes.
            sum += digit * WEIGHTS[((digits.length - 1) - i) % (WEIGHTS.length)];
        }
        int result = 11 - (sum % 11);
        // Results 10 and 11 are not single digits, so they become 0 and 5; an all-zero prefix sums
        // to 0 and needs check digit 5.
        switch (result) {
            case 10:
                result = 0;
                break;
            case 11:
                result = 5;
                break;
        }
        return result;
    }

    private static class InstanceHolder {
        private static final DocumentNumberValidator INSTANCE = new DocumentNumberValidator();
    }

    public static DocumentNumberValidator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DocumentNumberValidator() {
    }

    private String extractFirstDigits(String documentNumber) {
        Matcher matcher = DIGITS_PATTERN.matcher(documentNumber);
        if (matcher.find())
            return matcher.group();
        return null;
    }

    public boolean isValid(String documentNumber) {
        if (documentNumber == null)
            return false;

        // Only the first digit run is kept, so AB123456789 checks 123456789, while 12-3456789
        // checks just 12 and fails on length.
        documentNumber = extractFirstDigits(documentNumber);
        if (documentNumber == null)
            return false;
        if (documentNumber.length() != 9)
            return false;

        char[] digits = documentNumber.toCharArray();
        for (char digit : digits) {
            if (!Character.isDigit(digit))
                return false;
        }

        int checkDigit = Character.getNumericValue(digits[8]);
        int computed = computeCheckDigit(documentNumber.substring(0, 8));
        return computed == checkDigit;
    }

}
