/*
 * One value row of a UDC definition, exposed as an EdpUdcItem: source is the definition id, code
 * is the value, name is the text.
 */
package com.el.edp.cds.support.udc.mapper.entity;

import com.el.edp.cds.spi.java.udc.EdpUdcItem;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ApiModel("分类码键值")
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"udcDefId", "udcVal"})
public class EdpUdcVal implements EdpUdcItem, Comparable<EdpUdcVal> {

    @ApiModelProperty("分类码定义ID")
    private String udcDefId;

    @ApiModelProperty("键值")
    private String udcVal;

    @ApiModelProperty("键值说明")
    private String udcTxt;

    @ApiModelProperty("显示顺序")
    private int udcSeq;

    @Override
    public int compareTo(@Nonnull EdpUdcVal another) {

        // Two zero sequences fall back to comparing values, e.g. "A" before "B"; otherwise
        // sequence decides, e.g. seq 0 before seq 3.
        return (this.udcSeq == 0 && another.getUdcSeq() == 0)
                ? this.udcVal.compareTo(another.getUdcVal())
                : Integer.compare(this.udcSeq, another.getUdcSeq());
    }

    @Override
    public String getSource() {
        return udcDefId;
    }

    @Override
    public String getCode() {
        return udcVal;
    }

    @Override
    public String getName() {
        return udcTxt;
    }
}
