/*
 * Replacement for the one class of the served svg-android 2.0.3 jar that cannot run on Java 9 and
 * later: the served ParserHelper reads String's private char[] by reflection, which these JVMs
 * refuse (String keeps bytes). This copy holds the same members, reads the characters with
 * toCharArray(), and parses SVG path numbers for SVGParser. It is compiled ahead of the jar, so
 * SVGParser uses it.
 */
package com.larvalabs.svgandroid;

public class ParserHelper {

    private final char[] s;
    private final int n;
    private char current;
    public int pos;

    public ParserHelper(String str, int pos) {
        this.s = str.toCharArray();
        this.n = s.length;
        this.pos = pos;
        this.current = pos < n ? s[pos] : 0;
    }

    private char read() {
        if (pos < n) {
            pos++;
        }
        return pos >= n ? 0 : s[pos];
    }

    public void skipWhitespace() {
        while (pos < n && Character.isWhitespace(s[pos])) {
            advance();
        }
    }

    public void skipNumberSeparator() {
        while (pos < n && (Character.isWhitespace(s[pos]) || s[pos] == ',')) {
            advance();
        }
    }

    public void advance() {
        current = read();
    }

    /** Reads a number such as -12, .5, 3.25 or 1e-3 from the current position. */
    public float parseFloat() {
        int start = pos;
        if (current == '+' || current == '-') {
            advance();
        }
        while (current >= '0' && current <= '9') {
            advance();
        }
        if (current == '.') {
            advance();
            while (current >= '0' && current <= '9') {
                advance();
            }
        }
        if ((current == 'e' || current == 'E') && pos + 1 < n) {
            char next = s[pos + 1];
            if ((next >= '0' && next <= '9') || next == '+' || next == '-') {
                advance();
                if (current == '+' || current == '-') {
                    advance();
                }
                while (current >= '0' && current <= '9') {
                    advance();
                }
            }
        }
        if (pos == start) {
            throw new RuntimeException("Unexpected char '" + current + "'.");
        }
        try {
            return Float.parseFloat(new String(s, start, pos - start));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    public float nextFloat() {
        skipWhitespace();
        float f = parseFloat();
        skipNumberSeparator();
        return f;
    }

    public int nextFlag() {
        skipWhitespace();
        int flag = current - '0';
        advance();
        skipNumberSeparator();
        return flag;
    }
}
