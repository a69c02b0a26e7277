package com.el.edp.dam.support.cursor;

import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Walks the own tokens of the block it is bound to, and places pins in it. Past the last token it gives an empty
 * token at the block's end, so a parser never runs out.
 */
@RequiredArgsConstructor
public class EdpDamSqlBlockCursor {

    /**
     * The original SQL, for names as they are written.
     */
    private final String sql;
    @Getter
    private boolean debug;
    private EdpDamDmlBlock block;
    private int index;
    /**
     * The end of the last token taken.
     */
    @Getter
    private int lastEnd;

    public void enableDebug() {
        debug = true;
    }

    public EdpDamSqlBlockCursor bind(EdpDamDmlBlock block) {
        this.block = block;
        this.index = 0;
        this.lastEnd = block.getOpenAt();
        return this;
    }

    public boolean hasNext() {
        return index < block.getTokens().size();
    }

    public EdpDamSqlToken peek() {
        List<EdpDamSqlToken> tokens = block.getTokens();
        return hasNext() ? tokens.get(index) : new EdpDamSqlToken(block.getCloseAt(), block.getCloseAt(), "", null);
    }

    public EdpDamSqlToken next() {
        EdpDamSqlToken token = peek();
        if (hasNext()) {
            index++;
            lastEnd = token.getEnd();
        }
        return token;
    }

    /**
     * Takes tokens up to (not including) the first of the given words or the end; true when a word was found.
     */
    public boolean skipTo(String... words) {
        while (hasNext() && !peek().is(words)) {
            next();
        }
        return hasNext();
    }

    /**
     * The token as the original SQL writes it.
     */
    public String original(EdpDamSqlToken token) {
        return sql.substring(token.getStart(), token.getEnd());
    }

    /**
     * Places a pin at an absolute position of the bound block's own text.
     */
    public void pin(int at, EdpDamDmlPin pin) {
        block.addPin(at, pin);
    }
}
