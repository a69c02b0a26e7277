package com.el.edp.cds.spi.java.dic;

/**
 * Translates the name of a code of a dictionary, e.g. into the user's language.
 */
@FunctionalInterface
public interface EdpDicTranslator {

    String translate(String source, String code, String name);
}
