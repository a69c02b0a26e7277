/*
 * A UDC source named ISO_LANG whose values are the JDK's ISO language codes, each named by the
 * JDK's display name for that language.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.udc.EdpUdcSource;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcVal;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * The ISO 639 language codes and their names, as the JDK's locales give them.
 */
public class EdpIsoLangSource implements EdpUdcSource {

    public static final String SOURCE_NAME = "ISO_LANG";

    /**
     * Built once, when the object is made; the names use the JVM's default display locale at that
     * moment, so a later change of that locale leaves them as they are.
     */
    @Getter
    private final List<EdpUdcVal> items = Arrays.stream(Locale.getISOLanguages())
            .map(code -> EdpUdcVal.builder()
                    .udcDefId(SOURCE_NAME).udcVal(code).udcTxt(new Locale(code).getDisplayLanguage()).build())
            .collect(Collectors.toList());

    @Override
    public EdpNameSourceMeta getSourceMeta() {
        return EdpNameSourceMeta.of(SOURCE_NAME);
    }
}
