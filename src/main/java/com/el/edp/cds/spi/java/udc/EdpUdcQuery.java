package com.el.edp.cds.spi.java.udc;

import com.el.core.domain.Paging;

import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * The values of a UDC source whose code or name contains the keyword (if any), one page of them (if any).
 */
@ToString
@RequiredArgsConstructor(staticName = "of")
public class EdpUdcQuery {

    @Getter
    private final String source;

    private final String keyword;

    private final Paging paging;

    public Optional<String> getKeyword() {
        return Optional.ofNullable(keyword);
    }

    public Optional<Paging> getPaging() {
        return Optional.ofNullable(paging);
    }
}
