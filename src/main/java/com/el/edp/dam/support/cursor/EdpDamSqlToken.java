package com.el.edp.dam.support.cursor;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A token of a block's own text, upper-cased: a word, a literal, a symbol, or a parenthesised sub-block (text "(").
 */
@Getter
@RequiredArgsConstructor
public class EdpDamSqlToken {

    private final int start;
    private final int end;
    private final String text;
    private final EdpDamDmlBlock group;

    public boolean is(String... words) {
        for (String word : words) {
            if (word.equals(text) && group == null) {
                return true;
            }
        }
        return false;
    }

    public boolean isWord() {
        return group == null && !text.isEmpty() && EdpDamDmlBlock.isWordChar(text.charAt(0));
    }

    /**
     * The name a word stands for: backquotes and any qualifier dropped.
     */
    public String name() {
        String name = text.replace("`", "");
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
