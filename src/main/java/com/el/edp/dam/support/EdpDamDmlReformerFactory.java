/*
 * Spring FactoryBean that assembles the SQL reformer from table-driven configuration. It reads
 * each code's column settings and excluded tables through named-parameter JDBC, then builds a
 * tenant scope injector and an audit injector. It also builds a filter injector whose resolvers
 * are the scope injector's resolver followed by an optional custom resolver bean. Because
 * isSingleton returns true, Spring caches the result, so the configuration is read when the bean
 * is first created.
 */
package com.el.edp.dam.support;

import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionDelegate;
import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionResolver;
import com.el.edp.dam.support.injector.EdpDamDmlAuditInjector;
import com.el.edp.dam.support.injector.EdpDamDmlFilterInjector;
import com.el.edp.dam.support.injector.EdpDamDmlPinInjector;
import com.el.edp.dam.support.injector.EdpDamDmlScopeInjector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Slf4j
public class EdpDamDmlReformerFactory implements FactoryBean<EdpDamSqlReformer> {

    /**
     * The column aliases match EdpDamColumn properties, which BeanPropertyRowMapper fills by name.
     */
    private static final String SQL_DAM_COLS = "select CTRL_COL colName, VAL_TYPE valType, ON_FILTER onFilter, "
            + "ON_CREATE onCreate, ON_UPDATE onUpdate from PS_EDP_DAM_COL where DAM_CODE = :damCode";
    /**
     * Only rows whose CTRL_WAY is 'exclusion' count as excluded tables.
     */
    private static final String SQL_DAM_TBLS = "select CTRL_TBL from PS_EDP_DAM_TBL where DAM_CODE = :damCode and CTRL_WAY = 'exclusion'";
    private static final String SQL_PARAM_DAM_CODE = "damCode";
    private static final String BPM_TBL_PREFIX = "ACT_";

    /**
     * A table is controlled unless it starts with the BPM prefix or appears in the excluded set;
     * both checks are case-sensitive, so "ACT_RU_TASK" is never controlled while "act_ru_task" can
     * be.
     */
    private static boolean isTableControlled(Set<String> tblNamesExcluded, String tblName) {
        return !tblName.startsWith(BPM_TBL_PREFIX) && !tblNamesExcluded.contains(tblName);
    }

    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final EdpDamColumnValuator columnValuator;

    /**
     * Optional: stays null when no such bean exists and is then dropped from the resolver list.
     */
    @Autowired(required = false)
    private EdpDamDmlFilterConditionResolver customFilterConditionResolver;

    public EdpDamDmlReformerFactory(final NamedParameterJdbcTemplate jdbcTemplate,
            final EdpDamColumnValuator columnValuator) {
        this.jdbcTemplate = jdbcTemplate;
        this.columnValuator = columnValuator;
    }

    @Override
    public Class<?> getObjectType() {
        return EdpDamDmlReformer.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public EdpDamSqlReformer getObject() throws Exception {
        // Each builder runs two queries: one for columns and one for excluded tables.
        EdpDamDmlScopeInjector scopeInjector = buildTenantInjector();
        EdpDamDmlAuditInjector auditInjector = buildAuditInjector();

        // filter condition resolver: custom resolver is at last as  tenant default resolver
        List<EdpDamDmlFilterConditionResolver> filterConditionResolvers = Stream
                .of(scopeInjector.getFilterConditionResolver(), customFilterConditionResolver)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // The delegate receives the resolvers in order, with the tenant's resolver first; a null
        // entry from either source has already been removed.
        EdpDamDmlFilterInjector filterInjector = new EdpDamDmlFilterInjector(
                EdpDamDmlFilterConditionDelegate.of(filterConditionResolvers));

        // At each pin, the reformer calls the injectors in this order: scope, audit, filter.
        List<EdpDamDmlPinInjector> injectors = Arrays.asList(scopeInjector, auditInjector, filterInjector);

        return new EdpDamDmlReformer(injectors);
    }

    private EdpDamDmlScopeInjector buildTenantInjector() {
        log.info("[EDP-DAM] injector for {}", DamCode.tenant);

        List<EdpDamColumn> cols = fetchDamColumns(DamCode.tenant);
        log.info("[EDP-DAM] columns of scope injector: {}", cols);

        // toMap throws IllegalStateException if the same CTRL_COL appears twice for one code.
        Map<String, EdpDamColumn> colMap = cols.stream()
                .collect(Collectors.toMap(EdpDamColumn::getColName, Function.identity()));
        List<String> colNames = cols.stream()
                .map(EdpDamColumn::getColName)
                .collect(Collectors.toList());

        // Kept as a HashSet so the per-table check in isTableControlled is a hash lookup.
        Set<String> tblNamesExcluded = new HashSet<>(fetchDamExcludedTables(DamCode.tenant));
        log.info("[EDP-DAM] exluded tables of scope injector: {}", tblNamesExcluded);

        // The lambdas capture colMap and the excluded set; a column name not loaded for this code
        // reaches resolve as null.
        return new EdpDamDmlScopeInjector(
                colNames,
                // columnValuator for the given  column
                (colName -> columnValuator.resolve(colMap.get(colName))),
                // is table controlled or not
                (tblName -> isTableControlled(tblNamesExcluded, tblName)));
    }

    private EdpDamDmlAuditInjector buildAuditInjector() {
        log.info("[EDP-DAM] injector for {}", DamCode.audit);

        List<EdpDamColumn> cols = fetchDamColumns(DamCode.audit);
        log.info("[EDP-DAM] columns of audit injector: {}", cols);

        Map<String, EdpDamColumn> colMap = cols.stream()
                .collect(Collectors.toMap(EdpDamColumn::getColName, Function.identity()));
        // A column flagged for both create and update appears in both lists.
        List<String> colNamesOnCreate = cols.stream().filter(EdpDamColumn::isOnCreate)
                .map(EdpDamColumn::getColName)
                .collect(Collectors.toList());
        List<String> colNamesOnUpdate = cols.stream().filter(EdpDamColumn::isOnUpdate)
                .map(EdpDamColumn::getColName)
                .collect(Collectors.toList());

        Set<String> tblNamesExcluded = new HashSet<>(fetchDamExcludedTables(DamCode.audit));
        log.info("[EDP-DAM] exluded tables of audit injector: {}", tblNamesExcluded);

        return new EdpDamDmlAuditInjector(
                colNamesOnCreate,
                colNamesOnUpdate,
                // columnValuator for the given  column
                (colName -> columnValuator.resolve(colMap.get(colName))),
                // is table controlled or not
                (tblName -> isTableControlled(tblNamesExcluded, tblName)));
    }

    /**
     * The enum constant's name is bound as DAM_CODE, so the stored codes must match "audit" or
     * "tenant" exactly; when nothing matches, the result is an empty list.
     */
    private List<EdpDamColumn> fetchDamColumns(DamCode damCode) {
        return jdbcTemplate.query(SQL_DAM_COLS,
                new MapSqlParameterSource(SQL_PARAM_DAM_CODE, damCode.name()),
                new BeanPropertyRowMapper<>(EdpDamColumn.class));
    }

    private List<String> fetchDamExcludedTables(DamCode damCode) {
        return jdbcTemplate.query(SQL_DAM_TBLS,
                new MapSqlParameterSource(SQL_PARAM_DAM_CODE, damCode.name()),
                new SingleColumnRowMapper<>(String.class));
    }

    enum DamCode { audit, tenant, filter }

}
