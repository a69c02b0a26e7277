/*
 * Groups organization codes that share one source code, with an optional map of member names
 * filled in later. of() wraps the caller's set as is, join() adds codes to that same set, and
 * resolveNames() asks a name source manager to map the source and members to names. The result is
 * stored as memberNames, which stays null until resolveNames() runs.
 */
package com.el.edp.cds.support.org;

import com.el.edp.cds.support.cns.EdpNameSourceManager;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.ToString;
import lombok.val;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@ApiModel("[EDP-CDS] 一组同源的组织对象")
@ToString
public class EdpOrgCrowd {

    private static final Logger log = LoggerFactory.getLogger(EdpOrgCrowd.class);

    /**
     * Empty source and an immutable empty set, so isEmpty() is true and join() on it throws
     * UnsupportedOperationException.
     */
    public static final EdpOrgCrowd DEFAULT = of("", Collections.emptySet());

    @ApiModelProperty("组织来源代码")
    @NotNull
    @Getter
    private String source;

    @ApiModelProperty("成员组织代码")
    @Getter
    private Set<String> members;

    @ApiModelProperty("成员名称表")
    @Getter
    private Map<String, String> memberNames;

    public boolean isEmpty() {
        // A null or "" source counts as empty even when members exist.
        return StringUtils.isEmpty(source) || members.isEmpty();
    }

    public static EdpOrgCrowd of(String source, Set<String> members) {
        val crowd = new EdpOrgCrowd();
        crowd.source = source;
        crowd.members = members;

        return crowd;
    }

    public EdpOrgCrowd join(String member) {

        // Adds into the set given to of(), so the caller sees the change too; duplicates are
        // ignored by the set.
        members.add(member);

        return this;
    }

    public void resolveNames(EdpNameSourceManager nameSourceManager) {

        this.memberNames = nameSourceManager.resolveNames(source, members);
    }
}
