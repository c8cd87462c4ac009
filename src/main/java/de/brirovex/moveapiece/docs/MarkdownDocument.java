package de.brirovex.moveapiece.docs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A deliberately tiny, dependency-free Markdown subset parser. See {@link #parse} for the
 * supported grammar.
 *
 * @param title the document title (the {@code # } line, or the fallback title)
 * @param blocks top-level body blocks, in document order
 */
public record MarkdownDocument(String title, List<Block> blocks) {

    /** A top-level body block (heading, paragraph, bullet, or verbatim). */
    public record Block(BlockType type, List<Span> spans) {}

    /** The kind of a top-level body {@link Block}. */
    public enum BlockType {
        HEADING,
        PARAGRAPH,
        BULLET,
        /** The content of a fenced block. */
        VERBATIM
    }

    /** A styled run of text within a {@link Block}. */
    public record Span(String text, boolean bold, boolean italic, boolean code) {}

    /** Mutable state while parsing; collects the open bullet, paragraph and fenced lines. */
    public static final class Parser {
        public StringBuilder bullet;
        public boolean fenced;
        public final List<Block> blocks = new ArrayList<>();
        public final StringBuilder paragraph = new StringBuilder();
        public final List<String> verbatim = new ArrayList<>();

        /** Turns the open bullet, paragraph and fenced lines into blocks. */
        public void flush() {
            if (bullet != null) {
                blocks.add(new Block(BlockType.BULLET, inline(bullet.toString())));
                bullet = null;
            }
            if (!paragraph.isEmpty()) {
                blocks.add(new Block(BlockType.PARAGRAPH, inline(paragraph.toString())));
                paragraph.setLength(0);
            }
            if (!verbatim.isEmpty()) {
                // Whitespace runs collapsed to single spaces.
                var code = String.join(" ", verbatim).replaceAll("\\s+", " ");
                blocks.add(new Block(BlockType.VERBATIM, List.of(new Span(code, false, false, false))));
                verbatim.clear();
            }
        }
    }

    /**
     * Parses Markdown in the supported subset. May contain {@code # title}, {@code ## heading},
     * {@code - bullet} (with optional indented continuation), paragraphs, ```` ``` ```` fenced
     * blocks (lines are stripped and joined into one verbatim block) and the inline styles
     * {@code **bold**}, {@code *italic*} and {@code `code`}. Any other line is paragraph text.
     */
    public static MarkdownDocument parse(String markdown, String fallbackTitle) {
        var parser = new Parser();
        var title = fallbackTitle;

        // The -1 limit keeps trailing empty lines, and they only flush. The optional \r lets CRLF
        // input split the same as LF input.
        for (var raw : markdown.split("\\r?\\n", -1)) {
            var line = raw.stripTrailing();
            // Leading whitespace is ignored, so an indented fence also toggles. Any text after the
            // backticks on that line is dropped.
            if (line.strip().startsWith("```")) {
                // Toggle the fence; an open bullet/paragraph is finished off first.
                parser.flush();
                parser.fenced = !parser.fenced;
                continue;
            }
            if (parser.fenced) {
                // A blank line adds nothing, so the fence's lines stay one verbatim block.
                if (!line.isBlank()) parser.verbatim.add(line.strip());
                continue;
            }
            if (line.isBlank()) {
                parser.flush();
                continue;
            }
            if (line.startsWith("# ")) {
                parser.flush();
                // The title line adds no block. A later "# " line replaces an earlier title.
                title = line.substring("# ".length()).trim();
            } else if (line.startsWith("## ")) {
                parser.flush();
                parser.blocks.add(
                        new Block(
                                BlockType.HEADING, inline(line.substring("## ".length()).trim())));
            } else if (line.startsWith("- ")) {
                parser.flush();
                parser.bullet = new StringBuilder(line.substring("- ".length()).trim());
            } else if (parser.bullet != null && raw.startsWith("  ")) {
                parser.bullet.append(' ').append(line.trim()); // continuation of a wrapped bullet item
            } else {
                if (parser.bullet != null) {
                    // A bullet is never open together with paragraph text, so this flush emits
                    // only the bullet.
                    parser.flush();
                }
                if (!parser.paragraph.isEmpty()) parser.paragraph.append(' ');
                parser.paragraph.append(line.trim());
            }
        }
        parser.flush();
        // A copy, so the returned document cannot be changed through the parser.
        return new MarkdownDocument(title, List.copyOf(parser.blocks));
    }

    /**
     * Code is tried first, so markers inside backticks stay literal. Bold must come before italic,
     * or "**a**" would match as italic "*a*" with loose asterisks. Unmatched markers remain plain
     * text.
     */
    public static final Pattern INLINE =
            Pattern.compile("`([^`]+)`|\\*\\*([^*]+)\\*\\*|\\*([^*]+)\\*");

    public static List<Span> inline(String text) {
        var spans = new ArrayList<Span>();
        appendInline(text, false, false, spans);
        return List.copyOf(spans);
    }

    public static void appendInline(
            String text, boolean bold, boolean italic, List<Span> spans) {
        var matcher = INLINE.matcher(text);
        var pos = 0;
        while (matcher.find()) {
            addPlain(text.substring(pos, matcher.start()), bold, italic, spans);
            if (matcher.group(1) != null) {
                // Inline code never nests other styles.
                spans.add(new Span(matcher.group(1), bold, italic, true));
            } else if (matcher.group(2) != null) {
                // Bold text cannot hold '*', so only code can nest inside it. That code keeps the
                // outer bold and italic flags.
                appendInline(matcher.group(2), true, italic, spans);
            } else {
                appendInline(matcher.group(3), bold, true, spans);
            }
            pos = matcher.end();
        }
        addPlain(text.substring(pos), bold, italic, spans);
    }

    public static void addPlain(String text, boolean bold, boolean italic, List<Span> spans) {
        // Empty runs between adjacent matches produce no span.
        if (!text.isEmpty()) spans.add(new Span(text, bold, italic, false));
    }
}
