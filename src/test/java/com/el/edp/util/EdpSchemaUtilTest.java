/*
 * Checks that EdpSchemaUtil.buildModelSchema turns a class's ApiModelProperty-annotated fields and
 * accessor methods into a JSON object keyed by property. Bean Validation constraints become schema
 * keys, while unannotated fields and annotated non-accessor methods are left out.
 */
package com.el.edp.util;

import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class EdpSchemaUtilTest {

    /**
     * Fixture covering each case the test asserts: constrained string and decimal fields, a
     * self-referencing field, a getter, a setter and a plain annotated method.
     */
    static class Model {
        @ApiModelProperty("name")
        @NotNull
        @Size(max = 20)
        private String name;

        private int hidden;

        @ApiModelProperty("price")
        @DecimalMin("0.5")
        @DecimalMax("99.9")
        private BigDecimal price;

        @ApiModelProperty("ratio")
        @DecimalMax("1")
        private double ratio;

        @ApiModelProperty("parent")
        private Model parent;

        @ApiModelProperty("tags")
        public List<Long> getTags() {
            return null;
        }

        @ApiModelProperty("age")
        public void setAge(Integer age) {
        }

        @ApiModelProperty("not an accessor")
        public void refresh() {
        }
    }

    @Test
    void describesAnnotatedFieldsAndAccessors() {
        JsonNode schema = EdpSchemaUtil.buildModelSchema(Model.class).orElseThrow();

        assertThat(schema.get("name").toString()).isEqualTo("{\"type\":\"string\",\"required\":true,\"max\":20}");
        assertThat(schema.get("price").toString()).isEqualTo("{\"type\":\"float\",\"min\":0.5,\"max\":99.9}");
        // A DecimalMax of "1" is expected to render as 1, not 1.0, and a primitive double maps to
        // float just as BigDecimal does.
        assertThat(schema.get("ratio").toString()).isEqualTo("{\"type\":\"float\",\"max\":1}");
        // parent is typed with Model itself, and the expected output holds only its type, so the
        // schema does not descend into nested models.
        assertThat(schema.get("parent").toString()).isEqualTo("{\"type\":\"object\"}");
        assertThat(schema.get("tags").toString()).isEqualTo("{\"type\":\"array\",\"list\":[{\"type\":\"integer\"}]}");
        assertThat(schema.get("age").get("type").asText()).isEqualTo("integer");
        assertThat(schema.has("hidden")).isFalse();
        assertThat(schema.has("refresh")).isFalse();
    }
}
