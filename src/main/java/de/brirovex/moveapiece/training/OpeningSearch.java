/*
 * Filters an opening library by a free-text query. Names and query are normalized to lower-case
 * letters and digits separated by single spaces, with accents removed and apostrophes dropped, and
 * a name matches when it contains every query word as a substring. Names are also tried with
 * German umlauts written out, so both spellings are found. A matching main opening is listed
 * without its variations; otherwise each variation is tested under names formed by joining every
 * main name with every variation name.
 */
package de.brirovex.moveapiece.training;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class OpeningSearch {

  private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

  private static final Pattern APOSTROPHES = Pattern.compile("['‘’ʼ`´]");

  private static final Pattern NOT_LETTER_OR_DIGIT = Pattern.compile("[^\\p{L}\\p{N}]+");

  private OpeningSearch() {}

  public static List<OpeningLine> library(
      List<OpeningLine> library, Function<String, List<String>> namesOf, String query) {
    List<String> words = words(query);
    // A blank or null query returns a new list holding the whole library.
    if (words.isEmpty()) return new ArrayList<>(library);

    List<OpeningLine> hits = new ArrayList<>();
    for (OpeningLine main : library) {
      List<String> lineNames = namesOf.apply(main.id());
      boolean mainHit = anyMatches(lineNames, words);
      if (mainHit) hits.add(main);

      for (OpeningLine variation : OpeningVariations.library(main)) {
        if (variation == main) continue;
        // Once the main line matched, its variations are not listed separately.
        if (mainHit) break;
        List<String> names = new ArrayList<>();
        for (String variationName : namesOf.apply(variation.id())) {
          for (String mainName : lineNames) names.add(mainName + " " + variationName);
        }
        if (anyMatches(names, words)) hits.add(variation);
      }
    }
    return hits;
  }

  public static String normalize(String name) {
    String decomposed = Normalizer.normalize(name, Normalizer.Form.NFD);
    // NFD splits an accented letter into base letter plus combining mark, so removing the marks
    // turns "Grünfeld" into "grunfeld".
    String lower = COMBINING_MARKS.matcher(decomposed).replaceAll("").toLowerCase(Locale.ROOT);
    lower = lower.replace("ß", "ss");
    // Apostrophes are deleted rather than turned into spaces, so "King's" becomes the single word
    // "kings".
    lower = APOSTROPHES.matcher(lower).replaceAll("");
    // Every other run of non-letters and non-digits becomes one space, and trimming removes spaces
    // at the ends, which keeps the split in words free of empty entries.
    return NOT_LETTER_OR_DIGIT.matcher(lower).replaceAll(" ").trim();
  }

  public static String transliterated(String name) {
    // Umlauts are written out before normalize would strip their marks, so "Grünfeld" becomes
    // "gruenfeld".
    String converted =
        name.replace("ä", "ae")
            .replace("ö", "oe")
            .replace("ü", "ue")
            .replace("Ä", "Ae")
            .replace("Ö", "Oe")
            .replace("Ü", "Ue");
    return normalize(converted);
  }

  public static List<String> words(String query) {
    if (query == null) return Collections.emptyList();
    String normalized = normalize(query);
    return normalized.isEmpty() ? Collections.emptyList() : List.of(normalized.split(" "));
  }

  public static boolean anyMatches(List<String> names, List<String> words) {
    for (String name : names) {
      if (matches(name, words)) return true;
    }
    return false;
  }

  public static boolean matches(String name, List<String> words) {
    // A query of "grunfeld" matches through the plain form and "gruenfeld" through the
    // transliterated one.
    return containsAll(normalize(name), words) || containsAll(transliterated(name), words);
  }

  public static boolean containsAll(String normalized, List<String> words) {
    for (String word : words) {
      // Plain substring tests, so "sic" matches "sicilian"; an empty word list matches every name.
      if (!normalized.contains(word)) return false;
    }
    return true;
  }
}
