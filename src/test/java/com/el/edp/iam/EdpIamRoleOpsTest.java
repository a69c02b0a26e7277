/*
 * Drives the role REST endpoints under /eds/ops/iam/roles through MockMvc and checks the effects
 * with direct JDBC reads and writes. It also checks two beans that read role data: the role name
 * source, which caches names, and the filter-policy provider built from stored resources. Failed
 * operations are expected as HTTP 400 with the operation code in the el-result-code header. All
 * test rows use codes starting with T-IAM-, so the cleanup after each test can find and remove
 * them.
 */
package com.el.edp.iam;

import com.el.edp.EdpTestBase;
import com.el.edp.iam.spi.java.EdpIamFilterPolicy;
import com.el.edp.iam.spi.java.EdpIamFilterPolicyProvider;
import com.el.edp.iam.support.repository.source.EdpIamRoleNameSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

class EdpIamRoleOpsTest extends EdpTestBase {

    private static final String ROLES = "/eds/ops/iam/roles";
    private static final String R1 = ROLES + "/T-IAM-R1";

    @Autowired EdpIamRoleNameSource roleNameSource;
    @Autowired EdpIamFilterPolicyProvider filterPolicyProvider;

    @AfterEach
    void cleanUp() {
        // Link rows are removed by role code before the roles themselves. This runs after every
        // test, even a failed one, so leftover roles cannot cause NG_EXISTS or wrong counts in the
        // next test.
        for (String table : new String[]{"PS_IAM_ROLE_RES", "PS_IAM_ROLE_NAV", "PS_IAM_USER_ROLE"}) {
            jdbc.update("delete from " + table + " where ROLE_CODE like 'T-IAM-%'");
        }
        jdbc.update("delete from PS_IAM_ROLE where CODE like 'T-IAM-%'");
        jdbc.update("delete from PS_IAM_RES where RES_CODE = 'T-IAM-RES'");
    }

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /**
     * expectOp asserts both the 400 status and the el-result-code header, so a 400 raised for any
     * other reason does not pass.
     */
    private void expectOp(MockHttpServletRequestBuilder request, String op) throws Exception {
        mvc.perform(request).andExpect(status().isBadRequest()).andExpect(header().string("el-result-code", op));
    }

    private int blocked() {
        return jdbc.queryForObject("select IS_BLOCKED from PS_IAM_ROLE where CODE = 'T-IAM-R1'", Integer.class);
    }

    @Test
    void roleLifecycle() throws Exception {
        String create = "{\"code\":\"T-IAM-R1\",\"name\":\"Role One\"}";
        mvc.perform(json(post(ROLES), create)).andExpect(status().isOk());
        // Posting the same code a second time is refused with NG_EXISTS rather than overwriting
        // the first role.
        expectOp(json(post(ROLES), create), "NG_EXISTS");

        // The role's resource and navigation links are written directly. The GET reports them
        // under raabs and navs; jsonPath matches a one-element array against a plain value.
        jdbc.update("insert into PS_IAM_ROLE_RES (ROLE_CODE, RES_CODE) values ('T-IAM-R1', 'RES-A')");
        jdbc.update("insert into PS_IAM_ROLE_NAV (ROLE_CODE, NAV_CODE) values ('T-IAM-R1', 'NAV-A')");
        mvc.perform(get(R1)).andExpect(jsonPath("$.name").value("Role One"))
                .andExpect(jsonPath("$.raabs").value("RES-A")).andExpect(jsonPath("$.navs").value("NAV-A"));

        // the name stays cached until the role's change event evicts it
        assertThat(roleNameSource.resolveName("T-IAM-R1")).isEqualTo("Role One");
        // The name is changed behind the service's back, and the lookup still answers from the
        // cache.
        jdbc.update("update PS_IAM_ROLE set ROLE_NAME = 'Behind' where CODE = 'T-IAM-R1'");
        assertThat(roleNameSource.resolveName("T-IAM-R1")).isEqualTo("Role One");
        // Only the update through the endpoint makes the next lookup return 'Role 1', not the
        // stale 'Role One' and not the 'Behind' written directly.
        mvc.perform(json(put(R1), "{\"name\":\"Role 1\"}")).andExpect(status().isOk());
        assertThat(roleNameSource.resolveName("T-IAM-R1")).isEqualTo("Role 1");

        // PATCH with suffix x sets IS_BLOCKED to 1, and suffix v sets it back to 0.
        mvc.perform(patch(R1 + "/x")).andExpect(status().isOk());
        assertThat(blocked()).isEqualTo(1);
        mvc.perform(patch(R1 + "/v")).andExpect(status().isOk());
        assertThat(blocked()).isZero();

        mvc.perform(delete(R1)).andExpect(status().isOk());
        expectOp(get(R1), "NG_NOT_EXISTS");
    }

    @Test
    void deleteRefusesBuiltInAndInUseRoles() throws Exception {
        // T-IAM-B is built in. T-IAM-U is not built in but has two user links, so each refusal has
        // its own cause, and T-IAM-NONE does not exist at all.
        jdbc.update("insert into PS_IAM_ROLE (CODE, ROLE_NAME, IS_BUILT_IN) values ('T-IAM-B', 'B', 1), ('T-IAM-U', 'U', 0)");
        jdbc.update("insert into PS_IAM_USER_ROLE (USER_ID, ROLE_CODE) values (-901, 'T-IAM-U'), (-902, 'T-IAM-U')");
        expectOp(delete(ROLES + "/T-IAM-B"), "NG_DELETE_BUILT_IN");
        expectOp(delete(ROLES + "/T-IAM-U"), "NG_DELETE_IN_USE");
        expectOp(delete(ROLES + "/T-IAM-NONE"), "NG_NOT_EXISTS");
    }

    @Test
    void listPagesOnlyWithPositiveLimit() throws Exception {
        jdbc.update("insert into PS_IAM_ROLE (CODE, ROLE_NAME) values ('T-IAM-P1', 'P1'), ('T-IAM-P2', 'P2')");
        // The count covers every role in the table, not only the test ones, because total reports
        // the whole table whatever the page.
        long count = jdbc.queryForObject("select count(*) from PS_IAM_ROLE", Long.class);
        mvc.perform(get(ROLES).param("limit", "1").param("offset", "1"))
                .andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.total").value(count));
        // A limit of 0 turns paging off: every row comes back. A limit of 1 with offset 1 returns
        // only one row.
        mvc.perform(get(ROLES).param("limit", "0"))
                .andExpect(jsonPath("$.rows.length()").value(count)).andExpect(jsonPath("$.total").value(count));
    }

    @Test
    void filterPoliciesFollowStoredResources() {
        jdbc.update("insert into PS_IAM_RES (RES_CODE, RES_PATH) values ('T-IAM-RES', '/t-iam/**')");
        assertThat(filterPolicyProvider.getFilterPolicies()).filteredOn(p -> "/t-iam/**".equals(p.getPathPattern()))
                .extracting(EdpIamFilterPolicy::getFilterRules).containsExactly("anticsrf,authc,restAuthz[T-IAM-RES]");
        // After the row is deleted the next call no longer lists the path, so policies follow the
        // table without any explicit refresh.
        jdbc.update("delete from PS_IAM_RES where RES_CODE = 'T-IAM-RES'");
        assertThat(filterPolicyProvider.getFilterPolicies()).noneMatch(p -> "/t-iam/**".equals(p.getPathPattern()));
    }
}
