package com.el.edp.dam.support.cursor;

import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A stretch of a block's own text, between its sub-blocks, with the pins placed in it.
 */
@RequiredArgsConstructor
public class EdpDamSqlFragment {

    @Getter
    private final int origin;
    private final int end;
    /**
     * In ascending position; pins at one position keep the order they were added in.
     */
    @Getter
    private final List<EdpDamDmlPin> pins = new ArrayList<>();

    /**
     * The length, relative to the origin.
     */
    public int end() {
        return end;
    }

    void addPin(int at, EdpDamDmlPin pin) {
        pin.setAt(at);
        int index = pins.size();
        while (index > 0 && pins.get(index - 1).getAt() > at) {
            index--;
        }
        pins.add(index, pin);
    }

    @Override
    public String toString() {
        return origin + "+" + end + pins;
    }
}
