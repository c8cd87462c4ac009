/*
 * Static helpers that cut a string around the first match of a substring or at its end, and
 * collapse runs of spaces; the methods share no state and can be called in any order.
 */
package com.github.telsatia.chesslib.util;

/**
 * The StringUtil class.
 */
public abstract class StringUtil {

    /**
     * Get the last n characters of the supplied String.
     *
     * @param parse String to take the characters from
     * @param n     number of characters to take from the end
     * @return the last <code>n</code> characters
     */
    public static String lastSequence(String parse, int n) {
        // A negative n or an n larger than the length throws StringIndexOutOfBoundsException; for
        // example, "e2e4" with n 2 gives "e4".
        return parse.substring(parse.length() - n);
    }

    /**
     * Get n characters after the given substring
     *
     * @param parse    Source to find substring in
     * @param after    substring to find
     * @param toLength number of characters to return after skipping the found substring
     * @return n characters after the string <code>after</code>, or an empty string if it is not found
     */
    public static String afterSequence(String parse, String after, int toLength) {
        int index = parse.indexOf(after);
        int start = index + after.length();
        // With index -1 the match is missing; start is also 0 when an empty after matches at index
        // 0, and that case returns an empty string too.
        if (index == -1 || start == 0) {
            return "";
        } else {
            // Throws if fewer than toLength characters follow the match; for example, parse
            // "a=bcd", after "=" and toLength 2 give start 2 and the result "bc".
            return parse.substring(start, start + toLength);
        }
    }

    /**
     * Get all characters after a substring
     *
     * @param parse Source to find substring in
     * @param after substring to find after
     * @return all characters after the substring, or an empty string if it is not found
     */
    public static String afterSequence(String parse, String after) {
        int index = parse.indexOf(after);
        int start = index + after.length();
        // The same guard as the three-argument overload, so an empty after also yields an empty
        // string.
        if (index == -1 || start == 0) {
            return "";
        } else {
            return parse.substring(start);
        }
    }

    /**
     * Get all characters before a substring
     *
     * @param parse  Source to find substring in
     * @param before substring to find
     * @return all chars before the substring, or the whole source if it is not found
     */
    public static String beforeSequence(String parse, String before) {
        // Only the first occurrence counts; an empty before matches at 0 and gives an empty
        // string.
        int end = parse.indexOf(before);
        if (end == -1) {
            return parse;
        }
        return parse.substring(0, end);
    }

    /**
     * Normalize the supplied String to only inner single spaces
     *
     * @param input input String
     * @return normalized String
     */
    public static String normalize(String input) {
        StringBuilder sb = new StringBuilder();
        // A space is dropped whenever the next character is also a space, so each run keeps only
        // its last space: "a   b" becomes "a b". A single leading or trailing space stays, and
        // only ' ' is compared, not tabs.
        for (int i = 0; i < input.length(); i++) {
            if (i < input.length() - 1) {
                if (!(input.charAt(i) == ' ' && input.charAt(i + 1) == ' ')) {
                    sb.append(input.charAt(i));
                }
            } else {
                // The final character has no successor to compare with, so it is always kept.
                sb.append(input.charAt(i));
            }
        }
        return sb.toString();
    }

}
