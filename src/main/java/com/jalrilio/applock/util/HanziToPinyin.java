/*
 * One shared instance, created lazily by getInstance, holds the transliterator that get() applies
 * to each hanzi. get() walks the input once and gathers characters of one type into a run. addRun
 * emits that run whenever the type changes, a space is met, or a hanzi token has to be placed.
 */
package com.jalrilio.applock.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;

/**
 * Splits a text into tokens: runs of Latin characters, single hanzi with their pinyin, and runs
 * of anything else. The pinyin comes from the platform's Han-Latin transliterator (API 29+);
 * without it hanzi are UNKNOWN tokens.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;
    private Transliterator mPinyin;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String target;

        public Token(int type, String target) {
            this.type = type;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // The compound ID converts a hanzi to its name-reading pinyin, strips accents to
                // ASCII and uppercases the result. An ID the platform rejects leaves mPinyin null,
                // which gives the same result as older releases.
                mPinyin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
            } catch (IllegalArgumentException e) {
                mPinyin = null;
            }
        }
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // A space closes the current run and is itself dropped; runType is kept for the
            // characters that follow.
            if (c == ' ') {
                addRun(tokens, run, runType);
                continue;
            }
            int type;
            // Every character below 256 counts as Latin, so digits, punctuation and Latin-1
            // letters join Latin runs.
            if (c < 256) {
                type = Token.LATIN;
            } else if (UnicodeBlock.of(c) == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS && mPinyin != null) {
                type = Token.PINYIN;
            } else {
                type = Token.UNKNOWN;
            }
            if (type == Token.PINYIN) {
                addRun(tokens, run, runType);
                // Each hanzi gets its own token holding only the transliteration, not the
                // character. E.g. "ab 中c" gives LATIN "ab", PINYIN for 中, then LATIN "c".
                tokens.add(new Token(type, mPinyin.transliterate(String.valueOf(c))));
                continue;
            }
            // A type change closes the previous run. runType starts as LATIN, and an empty run is
            // never emitted.
            if (type != runType) {
                addRun(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        // Emits the run still open at the end of the input.
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new Token(type, run.toString()));
            // Clearing the builder lets the same StringBuilder collect the next run.
            run.setLength(0);
        }
    }
}
