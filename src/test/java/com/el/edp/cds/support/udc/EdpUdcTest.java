/*
 * Tests the UDC sources against rows inserted before and deleted after each test: one definition
 * with three values, plus a value under a second id that has no definition row. One test builds a
 * source manager by hand from a static bean factory, with and without a translator, and checks
 * what the registered name source resolves; the other searches one source by keyword and page.
 */
package com.el.edp.cds.support.udc;

import com.el.core.domain.Paging;
import com.el.edp.EdpTestBase;
import com.el.edp.cds.spi.java.dic.EdpDicTranslator;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceLoader;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.udc.mapper.EdpUdcMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.val;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.StaticListableBeanFactory;

import static org.assertj.core.api.Assertions.assertThat;

class EdpUdcTest extends EdpTestBase {

    static final String DEF = "TEST_CDS_UDC";

    /**
     * OTHER has a value row but no definition row, so its Medium value must not appear in DEF's
     * searches, which is why the search for ium finds nothing.
     */
    static final String OTHER = "TEST_CDS_UDC_OTHER";

    @Autowired
    EdpUdcMapper udcMapper;

    @Autowired
    EdpUdcSourceLoader loader;

    @BeforeEach
    void insertRows() {
        jdbc.update("insert into PS_CDS_UDC_DEF (DCODE, DEF_ID, DEF_NAME) values ('test', ?, 'Test')", DEF);
        // The fourth values 1, 2, 3 give the order b, a, c that the tests expect, which differs
        // from code order; Gam_ma holds a literal underscore for the wildcard checks.
        jdbc.update("insert into PS_CDS_UDC_VAL values (?, 'b', 'Beta', 1), (?, 'a', 'Alpha', 2), (?, 'c', 'Gam_ma', 3),"
                + " (?, 'm', 'Medium', 1)", DEF, DEF, DEF, OTHER);
    }

    @AfterEach
    void deleteRows() {
        // OTHER's value row is removed as well, although it has no definition row.
        jdbc.update("delete from PS_CDS_UDC_VAL where UDC_DEF_ID in (?, ?)", DEF, OTHER);
        jdbc.update("delete from PS_CDS_UDC_DEF where DEF_ID = ?", DEF);
    }

    @Test
    void startRegistersTheSourcesAndTheirNameSources() {
        // Without a translator names are the plain value names, and the unknown code x maps to
        // itself.
        assertThat(resolve(null)).isEqualTo(Map.of("a", "Alpha", "x", "x"));
        // With a translator each known name becomes source:name, e.g. a gives TEST_CDS_UDC:Alpha,
        // while x still stays x.
        EdpDicTranslator translator = (source, code, name) -> source + ":" + name;
        assertThat(resolve(translator)).isEqualTo(Map.of("a", DEF + ":Alpha", "x", "x"));
    }

    private Map<String, String> resolve(EdpDicTranslator translator) {
        val nameSourceManager = new EdpNameSourceManager();
        // A mutable HashMap is needed because Map.of is immutable and the translator bean may be
        // added next.
        val beans = new HashMap<String, Object>(Map.of("names", nameSourceManager));
        if (translator != null) {
            beans.put("translator", translator);
        }
        val factory = new StaticListableBeanFactory(beans);
        // getBeanProvider finds no EdpDicTranslator when none was put in the map, which gives the
        // no-translator case.
        val udcSourceManager = new EdpUdcConfiguration().edpUdcSourceManager(udcMapper, loader,
                factory.getBeanProvider(EdpNameSourceManager.class), factory.getBeanProvider(EdpDicTranslator.class));

        // The manager holds the ISO language source next to the UDC definitions read from the
        // table.
        assertThat(udcSourceManager.getSourceNames()).contains(EdpIsoLangSource.SOURCE_NAME, DEF);
        assertThat(udcSourceManager.getSource(DEF).orElseThrow().getItems())
                .extracting(EdpUdcItem::getCode).containsExactly("b", "a", "c");
        // Resolution goes through the name source that the manager registered under DEF in the
        // fresh name source manager.
        return nameSourceManager.resolveNames(DEF, Set.of("a", "x"));
    }

    @Test
    void searchByKeywordAndPage() {
        val source = new EdpUdcDefaultSource(loader, udcMapper.getUdcDef(DEF));

        assertThat(source.findItems(null, null)).extracting(EdpUdcItem::getCode).containsExactly("b", "a", "c");
        assertThat(source.findItems("lph", null)).extracting(EdpUdcItem::getName).containsExactly("Alpha");
        // Keywords match codes too: no name holds a c, yet item c is found.
        assertThat(source.findItems("c", null)).extracting(EdpUdcItem::getCode).containsExactly("c");
        // An underscore in the keyword matches only a literal underscore: m_m finds Gam_ma, and
        // a_p finds nothing.
        assertThat(source.findItems("m_m", null)).extracting(EdpUdcItem::getCode).containsExactly("c");
        assertThat(source.findItems("a_p", null)).isEmpty();
        assertThat(source.findItems("ium", null)).isEmpty();
        // A quote and a percent sign are taken as literal text, so nothing matches.
        assertThat(source.findItems("'%", null)).isEmpty();
        // The first Paging number acts as rows skipped and the second as the most rows returned:
        // with no keyword, skipping one of b, a, c and taking one leaves a.
        assertThat(source.findItems(null, Paging.of(1, 1))).extracting(EdpUdcItem::getCode).containsExactly("a");
        // Keyword a matches b, a and c (Beta, Alpha and Gam_ma all hold an a), and skipping one
        // with room for five leaves a and c.
        assertThat(source.findItems("a", Paging.of(1, 5))).extracting(EdpUdcItem::getCode).containsExactly("a", "c");
    }
}
