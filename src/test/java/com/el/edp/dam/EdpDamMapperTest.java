/*
 * Checks that statements run through a MyBatis mapper are rewritten by the data-access reformer,
 * so rows are stamped with the tenant ID of the current request and reads are filtered by it. A
 * bean post-processor replaces the reformer factory with a factory bean. That bean builds the
 * reformer via EdpDamDmlReformerTest.buildOnRows after seeding a 'tenant' rule on TENANT_ID and a
 * PS_EDP_DAM_TBL row for each schema table other than T_EDP_DAM_TEST. The test registers a mapper
 * and binds a request carrying a tenant header. It then compares what the mapper writes and reads
 * with a row written straight through JDBC for another tenant.
 */
package com.el.edp.dam;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.edp.EdpTestBase;
import com.el.edp.dam.support.EdpDamDmlReformerFactory;
import com.el.edp.dam.support.EdpDamSqlReformer;
import com.el.edp.dam.support.EdpDamTidResolver;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A context of its own, whose reformer is built on a tenant column that every table but T_EDP_DAM_TEST is excluded
 * from. The control rows exist only inside the rolled-back transaction the build runs in.
 */
@Import(EdpDamMapperTest.ControlRows.class)
class EdpDamMapperTest extends EdpTestBase {

    /**
     * Neither statement mentions TENANT_ID, so any tenant value written or any tenant filter
     * applied must come from the reformer. IDs 901 to 909 match the range the test deletes
     * afterwards.
     */
    interface TestMapper {
        @Insert("insert into T_EDP_DAM_TEST (ID) values (#{id})")
        void insert(int id);

        @Select("select ID from T_EDP_DAM_TEST where ID between 901 and 909 order by ID")
        List<Integer> ids();
    }

    @TestConfiguration
    static class ControlRows {
        /**
         * The method is static and takes ObjectProviders, so the transaction manager and
         * JdbcTemplate are looked up only when getObject runs, not when this early post-processor
         * is created.
         */
        @Bean
        static BeanPostProcessor edpDamControlRows(ObjectProvider<PlatformTransactionManager> transactionManager,
                ObjectProvider<JdbcTemplate> jdbc) {
            return new BeanPostProcessor() {
                @Override
                public Object postProcessAfterInitialization(Object bean, String name) {
                    // Every other bean passes through untouched; only the reformer factory is
                    // swapped.
                    if (!(bean instanceof EdpDamDmlReformerFactory)) {
                        return bean;
                    }
                    EdpDamDmlReformerFactory factory = (EdpDamDmlReformerFactory) bean;
                    return new FactoryBean<EdpDamSqlReformer>() {
                        @Override
                        public EdpDamSqlReformer getObject() {
                            // The original factory's getObject is handed over as the supplier, so
                            // the real reformer is still built by it, but only once the control
                            // rows are in place.
                            return EdpDamDmlReformerTest.buildOnRows(transactionManager.getObject(), jdbc.getObject(),
                                    factory::getObject, "insert into PS_EDP_DAM_COL (DAM_CODE, CTRL_COL, VAL_TYPE,"
                                            + " ON_CREATE) values ('tenant', 'TENANT_ID', 'tid', 1)",
                                    "insert into PS_EDP_DAM_TBL (DAM_CODE, CTRL_TBL) select distinct 'tenant', "
                                            + "upper(TABLE_NAME) from information_schema.TABLES where TABLE_SCHEMA ="
                                            + " database() and upper(TABLE_NAME) <> 'T_EDP_DAM_TEST'");
                        }

                        @Override
                        public Class<?> getObjectType() {
                            // The type is delegated so that lookups of the reformer by type still
                            // match the replacement.
                            return factory.getObjectType();
                        }
                    };
                }
            };
        }
    }

    @Autowired
    SqlSessionTemplate session;

    @Test
    void mapperStatementsAreScopedToTheTenantOfTheRequest() {
        jdbc.execute("create table if not exists T_EDP_DAM_TEST (ID int primary key, TENANT_ID varchar(32))");
        // MyBatis refuses to register the same mapper type twice, and the configuration can
        // outlive one test run in a cached context, so registration is guarded.
        if (!session.getConfiguration().hasMapper(TestMapper.class)) {
            session.getConfiguration().addMapper(TestMapper.class);
        }
        TestMapper mapper = session.getMapper(TestMapper.class);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(EdpDamTidResolver.TID_HEADER, "DAM-T1");
        // Binding the mock request to the thread makes tenant DAM-T1 visible to code that reads
        // the current request during mapper calls.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            // JdbcTemplate bypasses the reformer, so row 902 keeps tenant DAM-T2 and serves as a
            // row the mapper must not see.
            jdbc.update("insert into T_EDP_DAM_TEST (ID, TENANT_ID) values (902, 'DAM-T2')");
            mapper.insert(901);
            assertThat(jdbc.queryForObject("select TENANT_ID from T_EDP_DAM_TEST where ID = 901", String.class))
                    .isEqualTo("DAM-T1");
            // Both 901 and 902 fall in the queried ID range, but only 901 carries DAM-T1.
            assertThat(mapper.ids()).containsExactly(901);
            RequestContextHolder.resetRequestAttributes();
            // With no request bound there is no tenant, and the mapper then sees neither row.
            assertThat(mapper.ids()).isEmpty();
        } finally {
            // Resetting in finally keeps a failed assertion from leaving the mock request on the
            // thread for later tests; the delete goes through JDBC so it is not tenant-filtered.
            RequestContextHolder.resetRequestAttributes();
            jdbc.update("delete from T_EDP_DAM_TEST where ID between 901 and 909");
        }
    }
}
