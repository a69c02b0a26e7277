/*
 * Spring configuration that wires up UDC sources. It scans for the mapper and supplies a
 * mapper-backed default loader. It then builds a source manager holding one ISO language source
 * plus one source per UDC definition row read at startup. When a name source manager bean exists,
 * every registered source is also exposed to it as a name source.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.spi.java.dic.EdpDicTranslator;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceLoader;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.udc.mapper.EdpUdcMapper;

import java.util.Optional;

import lombok.val;
import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@MapperScan(basePackageClasses = EdpUdcMapper.class)
@Configuration
public class EdpUdcConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpUdcConfiguration.class);

    /**
     * Backs off whenever another EdpUdcSourceLoader bean is defined, so a custom loader replaces
     * this one for all UDC sources.
     */
    @Bean
    @ConditionalOnMissingBean
    EdpUdcSourceLoader edpUdcDefaultSourceLoader(EdpUdcMapper udcMapper) {

        log.info("[EDS-CDS] edpUdcDefaultSourceLoader");

        return new EdpUdcDefaultSourceLoader(udcMapper);
    }

    @Bean
    EdpUdcSourceManager edpUdcSourceManager(
            EdpUdcMapper udcMapper, EdpUdcSourceLoader udcSourceLoader,
            ObjectProvider<EdpNameSourceManager> nameSourceManagerProvider,
            ObjectProvider<EdpDicTranslator> translatorProvider) {

        log.info("[EDP-CDS] edpUdcSourceManager");

        val udcSourceManager = new EdpUdcSourceManager();
        udcSourceManager.registerSource(new EdpIsoLangSource());

        // Definitions are read once, while this bean is created; rows added to the table later are
        // not registered until the context restarts.
        udcMapper.getUdcDefs().forEach(udcDef -> {
            val source = new EdpUdcDefaultSource(udcSourceLoader, udcDef);
            // getIfAvailable() yields null when no EdpDicTranslator bean exists, so a source may
            // carry no translator.
            source.setTranslator(translatorProvider.getIfAvailable());

            udcSourceManager.registerSource(source);

            log.info("[EDP-CDS] udc source was registered: {}", source.getSourceMeta());
        });

        // Name source registration is skipped entirely when no EdpNameSourceManager bean is
        // present.
        Optional.ofNullable(nameSourceManagerProvider.getIfAvailable())
                .ifPresent(nameSourceManager -> registerUdcNameSources(udcSourceManager, nameSourceManager));

        return udcSourceManager;
    }

    private void registerUdcNameSources(EdpUdcSourceManager udcSourceManager, EdpNameSourceManager nameSourceManager) {

        // Walks every registered name, including the ISO language source; a name whose lookup
        // yields an empty Optional is skipped.
        udcSourceManager.getSourceNames().forEach(name -> udcSourceManager.getSource(name)
                .ifPresent(udcSource -> nameSourceManager.registerSource(new EdpUdcNameSource(udcSource))));
    }

}
