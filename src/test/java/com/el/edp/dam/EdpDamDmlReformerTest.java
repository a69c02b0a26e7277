/*
 * Tests how a reformer built from control rows rewrites SQL: tenant conditions go into selects,
 * updates and deletes, tenant and create columns into inserts, and the update column into updates.
 * Each reformer is built inside a transaction that inserts the control rows and is then rolled
 * back, so the rows exist only while the factory reads them, and the built reformer keeps what it
 * read. The tenant value comes from a resolver that always returns T1, and m is passed as the
 * second argument of reform.
 */
package com.el.edp.dam;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.edp.EdpTestBase;
import com.el.edp.dam.spi.java.EdpDamDmlFilterConditionResolver;
import com.el.edp.dam.support.EdpDamColumnValuator;
import com.el.edp.dam.support.EdpDamDmlReformerFactory;
import com.el.edp.dam.support.EdpDamSqlReformer;

import java.util.Optional;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

class EdpDamDmlReformerTest extends EdpTestBase {

    @Autowired
    NamedParameterJdbcTemplate namedJdbc;
    @Autowired
    PlatformTransactionManager transactionManager;

    /**
     * Runs the build while the given control rows exist, in a transaction rolled back after it.
     */
    static EdpDamSqlReformer buildOnRows(PlatformTransactionManager transactionManager, JdbcTemplate jdbc,
            Callable<EdpDamSqlReformer> build, String... rows) {
        return new TransactionTemplate(transactionManager).execute(status -> {
            // Marking rollback-only before the inserts makes the transaction undo them even though
            // the callback returns normally.
            status.setRollbackOnly();
            for (String row : rows) {
                jdbc.update(row);
            }
            // The build runs inside the same transaction, so the factory's queries see the
            // uncommitted control rows.
            return call(build);
        });
    }

    /**
     * Lets the checked exception of Callable.call pass through the TransactionTemplate callback,
     * which declares no checked exceptions.
     */
    @SneakyThrows
    private static EdpDamSqlReformer call(Callable<EdpDamSqlReformer> build) {
        return build.call();
    }

    private EdpDamSqlReformer reformer(EdpDamDmlFilterConditionResolver custom) {
        // The valuator supplies T1 as the tenant id, the value in every expected TID condition.
        EdpDamDmlReformerFactory factory = new EdpDamDmlReformerFactory(namedJdbc, new EdpDamColumnValuator(() -> "T1"));
        // The custom resolver is set by reflection; the reform helper passes null, and its
        // expected outputs carry only the tenant condition.
        ReflectionTestUtils.setField(factory, "customFilterConditionResolver", custom);
        // Tenant's TID applies on filter and create, audit's CREATED_AT on create and UPDATED_AT
        // on update, both valued now; T_FREE is listed under both codes, and the tests show it is
        // left untouched.
        return buildOnRows(transactionManager, jdbc, factory::getObject,
                "insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE, ON_FILTER, ON_CREATE, ON_UPDATE) values "
                        + "('tenant', 'TID', 'tid', 1, 1, 0), ('audit', 'CREATED_AT', 'now', 0, 1, 0), "
                        + "('audit', 'UPDATED_AT', 'now', 0, 0, 1)",
                "insert into PS_EDP_DAM_TBL (DAM_CODE, CTRL_TBL) values ('tenant', 'T_FREE'), ('audit', 'T_FREE')");
    }

    private String reform(String sql) {
        return reformer(null).reform(sql, "m");
    }

    @Test
    void selectWithJoinAndSubSelects() {
        // Each table reference gets its own qualified condition: the correlated subselect gets AND
        // in its where, the union branch without a where gets WHERE, and the inner join tables'
        // conditions follow the outer where, before limit.
        assertThat(reform("select a.ID, (select count(*) from T_B where T_B.X = a.X) n from T_A a"
                + " join T_B b on a.ID = b.AID where a.ID in (select ID from T_C c union select ID from T_D) limit ?"))
                .isEqualTo("select a.ID, (select count(*) from T_B where T_B.X = a.X AND T_B.TID = 'T1') n from T_A a"
                        + " join T_B b on a.ID = b.AID where a.ID in (select ID from T_C c WHERE c.TID = 'T1'"
                        + " union select ID from T_D WHERE T_D.TID = 'T1') AND a.TID = 'T1' AND b.TID = 'T1' limit ?");
        // Outer joins take the condition in their on clause, with an or-clause parenthesized
        // first, so rows without a match still come through for i.ID is null; the inner join's
        // condition goes into the where.
        assertThat(reform("select o.ID from T_A o left outer join T_B i on i.AID = o.ID or i.X = 1 left join T_C c"
                + " on c.ID = o.ID join T_D d on d.ID = o.ID where i.ID is null"))
                .isEqualTo("select o.ID from T_A o left outer join T_B i on (i.AID = o.ID or i.X = 1) AND i.TID = 'T1'"
                        + " left join T_C c on c.ID = o.ID AND c.TID = 'T1' join T_D d on d.ID = o.ID"
                        + " where i.ID is null AND o.TID = 'T1' AND d.TID = 'T1'");
    }

    @Test
    void updateGetsAuditColumnsAndTenantCondition() {
        // The audit column is appended to SET with NOW(), and the OR clause is parenthesized
        // before AND so the tenant condition holds for both branches.
        assertThat(reform("UPDATE T_A SET NAME = ? WHERE ID = ? OR CODE = ?"))
                .isEqualTo("UPDATE T_A SET NAME = ?, T_A.UPDATED_AT = NOW() WHERE (ID = ? OR CODE = ?) AND T_A.TID = 'T1'");
    }

    @Test
    void deleteGetsTenantCondition() {
        assertThat(reform("delete from T_A where ID = ?")).isEqualTo("delete from T_A where ID = ? AND T_A.TID = 'T1'");
    }

    @Test
    void insertGetsTenantAndCreateColumns() {
        // Each values row gets TID then CREATED_AT appended, and the ) inside the literal 'x)'
        // does not end its row.
        assertThat(reform("insert into T_A (ID, NAME) values (?, ?), (?, 'x)')"))
                .isEqualTo("insert into T_A (ID, NAME, TID, CREATED_AT) values (?, ?, 'T1', NOW()), (?, 'x)', 'T1', NOW())");
    }

    @Test
    void excludedAndActTablesAreLeftAlone() {
        // Neither T_FREE, listed in the table rows, nor ACT_RU_TASK gets a condition, so the
        // statement comes back unchanged.
        String sql = "select * from T_FREE f join ACT_RU_TASK t on f.ID = t.ID";
        assertThat(reform(sql)).isEqualTo(sql);
        // The insert into T_FREE gets neither TID nor CREATED_AT.
        assertThat(reform("insert into T_FREE (ID) values (?)")).isEqualTo("insert into T_FREE (ID) values (?)");
    }

    @Test
    void customConditionComesAfterTheTenantOne() {
        // The resolver gets m1 from reform as its first argument and the reference a as its third,
        // giving a.MID = 'm1' after the tenant condition.
        assertThat(reformer((mid, table, ref) -> Optional.of(ref + ".MID = '" + mid + "'"))
                .reform("select * from T_A a", "m1")).isEqualTo("select * from T_A a WHERE a.TID = 'T1' AND a.MID = 'm1'");
    }

    @Test
    void parserEdgeCases() {
        // Keywords are found in any case, and with no where in the statement an upper-case WHERE
        // is inserted before group by.
        assertThat(reform("SeLeCt x From T_A group BY x Order by x")).isEqualTo("SeLeCt x From T_A WHERE T_A.TID = 'T1' group BY x Order by x");
        // Parentheses and keywords inside single- or double-quoted literals and after -- are
        // skipped; the condition goes before the comment, and for update stays on its line after
        // it.
        assertThat(reform("select * from T_A where N = 'a) where (b' and M = \"or (\" -- c (\nfor update"))
                .isEqualTo("select * from T_A where N = 'a) where (b' and M = \"or (\" AND T_A.TID = 'T1' -- c (\nfor update");
        // The derived table gets its condition inside the subquery, and the outer query over alias
        // x gets none.
        assertThat(reform("select * from (select ID from T_A) x order by ID"))
                .isEqualTo("select * from (select ID from T_A WHERE T_A.TID = 'T1') x order by ID");
    }

    @Test
    @SneakyThrows
    void noControlRowsLeaveStatementsUnchanged() {
        // FIND_IN_SET and the several placeholders must pass through untouched.
        String sql = "select a.ID from T_A a left join T_B b on a.ID = b.ID where FIND_IN_SET(a.ID, ?) or a.X in (?, ?)";
        // The factory is built outside buildOnRows, so none of the test's control rows exist and
        // the statement must come back exactly as given.
        assertThat(new EdpDamDmlReformerFactory(namedJdbc, new EdpDamColumnValuator(() -> "T1")).getObject()
                .reform(sql, "m")).isEqualTo(sql);
    }
}
