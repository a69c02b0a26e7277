package com.el.edp.dam.support.cursor;

import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A stretch [openAt, closeAt) of the SQL: the whole statement, the inside of a pair of parentheses, or a part of a
 * UNION. Its own text is cut by its sub-blocks into one more fragment than it has sub-blocks.
 */
@Getter
public class EdpDamSqlBlock {

    private final int openAt;
    private int closeAt;
    private final List<EdpDamSqlFragment> fragments = new ArrayList<>();
    private final List<EdpDamSqlBlock> subBlocks = new ArrayList<>();

    protected EdpDamSqlBlock(int openAt) {
        this.openAt = openAt;
    }

    protected void close(int closeAt) {
        this.closeAt = closeAt;
        int origin = openAt;
        for (EdpDamSqlBlock sub : subBlocks) {
            fragments.add(new EdpDamSqlFragment(origin, sub.openAt - origin));
            origin = sub.closeAt;
        }
        fragments.add(new EdpDamSqlFragment(origin, closeAt - origin));
    }

    /**
     * Places a pin at an absolute position of the block's own text.
     */
    void addPin(int at, EdpDamDmlPin pin) {
        for (EdpDamSqlFragment fragment : fragments) {
            if (at <= fragment.getOrigin() + fragment.end()) {
                fragment.addPin(at - fragment.getOrigin(), pin);
                return;
            }
        }
    }
}
