package de.fendedor.ivi.dortalio.updater.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Compiles glob-style wildcards into regular expressions. A path matches when no anti-pattern
 * matches it and at least one pattern matches the whole path. The with... methods return new
 * instances and leave this one unchanged; the add... methods change this instance in place.
 */
public class Wildcards {
    @Nonnull
    private static final Wildcards EMPTY = new Wildcards(Collections.emptyList());

    @Nonnull
    public static Wildcards emptyMutable() {
        // Starts with empty mutable lists, meant to be filled with addWildCards and
        // addAntiWildCards.
        return new Wildcards(new ArrayList<>());
    }

    @Nonnull
    public static Wildcards of(@Nonnull CharSequence wildcard) {
        return EMPTY.withWildcard(wildcard);
    }

    @Nonnull
    public static Wildcards of(CharSequence... wildcards) {
        return EMPTY.withWildcards(wildcards);
    }

    @Nonnull
    public static Wildcards of(@Nonnull List<CharSequence> wildcards) {
        return EMPTY.withWildcards(wildcards);
    }

    /**
     * @param antiWildcard One wildcard
     * @return New instance
     * @see #withAntiWildcard(CharSequence)
     */
    @Nonnull
    public static Wildcards ofAntiWildcards(@Nonnull CharSequence antiWildcard) {
        return EMPTY.withAntiWildcard(antiWildcard);
    }

    /**
     * Creates a new instance which contains the given wildcards which matches can be excluded by adding them as anti-wildcards.
     *
     * @param antiWildcards Wildcards which will be prevented to be matched
     * @return New instance
     * @see #withAntiWildcards(CharSequence...)
     */
    @Nonnull
    public static Wildcards ofAntiWildcards(CharSequence... antiWildcards) {
        return EMPTY.withAntiWildcards(antiWildcards);
    }

    /**
     * Creates a new instance which contains the given wildcards which matches can be excluded by adding them as anti-wildcards.
     *
     * @param antiWildcards Wildcards which will be prevented to be matched
     * @return New instance
     * @see #withAntiWildcards(List)
     */
    @Nonnull
    public static Wildcards ofAntiWildcards(@Nonnull List<CharSequence> antiWildcards) {
        return EMPTY.withAntiWildcards(antiWildcards);
    }

    @Nonnull
    private final List<Pattern> patterns;

    @Nonnull
    private final List<Pattern> antiPatterns;

    private Wildcards(@Nonnull List<Pattern> patterns) {
        this(patterns, new ArrayList<>());
    }

    private Wildcards(@Nonnull List<Pattern> patterns, @Nonnull List<Pattern> antiPatterns) {
        this.patterns = patterns;
        this.antiPatterns = antiPatterns;
    }

    /**
     * Anti-patterns are checked first and veto any pattern match. With no patterns nothing
     * matches. Matching is against the whole path, not a substring.
     */
    public boolean matches(@Nonnull CharSequence path) {
        if (antiPatternMatches(path)) {
            return false;
        }
        for (Pattern pattern : this.patterns) {
            if (pattern.matcher(path).matches()) {
                return true;
            }
        }
        return false;
    }

    public boolean antiPatternMatches(@Nonnull CharSequence path) {
        for (Pattern pattern : this.antiPatterns) {
            if (pattern.matcher(path).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param wildcard The wildcard
     * @return New instance
     * @see #withWildcards(List)
     */
    @Nonnull
    public Wildcards withWildcard(@Nonnull CharSequence wildcard) {
        return withWildcards(Collections.singletonList(wildcard));
    }

    /**
     * This instance will not be modified but a new instance with the individual wildcards will be returned.
     *
     * @param wildcards The wildcards
     * @return New instance
     * @see #withWildcards(List)
     */
    @Nonnull
    public Wildcards withWildcards(CharSequence... wildcards) {
        // Null or empty input returns this same instance rather than a copy.
        if (wildcards == null || wildcards.length == 0) {
            return this;
        }

        return withWildcards(Arrays.asList(wildcards));
    }

    /**
     * This instance will not be modified but a new instance with the individual wildcards will be returned.
     *
     * @param wildcards The wildcards
     * @return New instance
     */
    @Nonnull
    public Wildcards withWildcards(@Nonnull List<CharSequence> wildcards) {
        if (wildcards.size() == 0) {
            return this;
        }

        List<Pattern> patternsNew = new ArrayList<>(this.patterns.size() + wildcards.size());
        patternsNew.addAll(this.patterns);

        // The anti-pattern list is copied as well, so the new instance shares no list with this
        // one and later add... calls on either stay separate.
        List<Pattern> antiPatternsNew = new ArrayList<>(this.antiPatterns.size() + wildcards.size());
        antiPatternsNew.addAll(this.antiPatterns);

        for (CharSequence wildcard : wildcards) {
            patternsNew.add(compileWildcard(wildcard));
        }

        return new Wildcards(patternsNew, antiPatternsNew);
    }

    /**
     * @param antiWildcards One wildcard
     * @return New instance
     * @see #withAntiWildcards(List)
     */
    @Nonnull
    public Wildcards withAntiWildcard(@Nonnull CharSequence antiWildcards) {
        return withAntiWildcards(Collections.singletonList(antiWildcards));
    }

    /**
     * Creates a new instance which contains the given wildcards which matches can be excluded by adding them as anti-wildcards.
     *
     * @param antiWildcards Wildcards which will be prevented to be matched
     * @return New instance
     * @see #withAntiWildcards(List)
     */
    @Nonnull
    public Wildcards withAntiWildcards(CharSequence... antiWildcards) {
        if (antiWildcards == null || antiWildcards.length == 0) {
            return this;
        }

        return withAntiWildcards(Arrays.asList(antiWildcards));
    }

    /**
     * Creates a new instance which contains the given wildcards which matches can be excluded by adding them as anti-wildcards.
     *
     * @param antiWildcards Wildcards which will be prevented to be matched
     * @return New instance
     */
    @Nonnull
    public Wildcards withAntiWildcards(@Nonnull List<CharSequence> antiWildcards) {
        if (antiWildcards.size() == 0) {
            return this;
        }

        List<Pattern> patternsNew = new ArrayList<>(this.patterns.size() + antiWildcards.size());
        patternsNew.addAll(this.patterns);

        List<Pattern> antiPatternsNew = new ArrayList<>(this.antiPatterns.size() + antiWildcards.size());
        antiPatternsNew.addAll(this.antiPatterns);

        for (CharSequence wildcard : antiWildcards) {
            antiPatternsNew.add(compileWildcard(wildcard));
        }

        return new Wildcards(patternsNew, antiPatternsNew);
    }

    /**
     * Changes this instance in place, unlike withWildcards, so every holder of this instance sees
     * the new patterns.
     */
    public void addWildCards(@Nonnull List<CharSequence> wildcards) {
        for (CharSequence wildcard : wildcards) {
            this.patterns.add(compileWildcard(wildcard));
        }
    }

    public void addAntiWildCards(@Nonnull List<CharSequence> wildcards) {
        for (CharSequence wildcard : wildcards) {
            this.antiPatterns.add(compileWildcard(wildcard));
        }
    }

    @Nonnull
    private Pattern compileWildcard(@Nonnull CharSequence wildcard) {
        StringBuilder s = new StringBuilder();
        // Buffer "normal" characters together which allows us to escape them as one instead of one by one
        StringBuilder normalChars = new StringBuilder();
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            switch (c) {
                // '**' at the end or '**/' matches everything, including slashes (represents (potentially) multiple path parts)
                case '*':
                    // One '*' matches everything but a slash (is restricted to exact one path part)
                    if (normalChars.length() > 0) {
                        // Literal runs are quoted so characters such as '.' or '[' stay literal.
                        // They are flushed before each wildcard token to keep the order.
                        s.append(Pattern.quote(normalChars.toString()));
                        normalChars.setLength(0);
                    }
                    // Two stars count as a multi-part wildcard only at the end or before '/'.
                    // Otherwise each star becomes [^/]* on its own, so "**x" acts like "*x".
                    if(wildcard.length() > i+1 && wildcard.charAt(i+1) == '*' && (wildcard.length() <= i+2 || wildcard.charAt(i+2) == '/')){
                        s.append(wildcard.length() <= i+3 ? ".*" : "(?:.*/)?");
                        i += 2;
                    } else {
                        s.append("[^/]*");
                    }
                    break;
                case '?':
                    if (normalChars.length() > 0) {
                        s.append(Pattern.quote(normalChars.toString()));
                        normalChars.setLength(0);
                    }
                    // Matches exactly one character but no slashes
                    s.append("[^/]");
                    break;
                default:
                    normalChars.append(c);
                    break;
            }
        }
        // Flushes a trailing literal run. Without it, "*.txt" would lose ".txt" and match any name
        // without a slash.
        if (normalChars.length() > 0) {
            s.append(Pattern.quote(normalChars.toString()));
            normalChars.setLength(0);
        }
        return Pattern.compile(s.toString());
    }

    @Override
    public String toString() {
        return "Wildcards{" +
                "patterns=" + this.patterns +
                ", antiPatterns=" + this.antiPatterns +
                '}';
    }
}
