/*
 * One row of PS_CDS_UDC_DEF, exposed as an EdpCdsDef whose code is defId and whose name is
 * defName.
 */
package com.el.edp.cds.support.udc.mapper.entity;

import com.el.edp.cds.spi.java.EdpCdsDef;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@ApiModel("分类码定义")
@Data
@EqualsAndHashCode(of = "defId")
public class EdpUdcDef implements EdpCdsDef {

    @ApiModelProperty("领域代码")
    private String dcode;

    @ApiModelProperty("定义ID")
    private String defId;

    @ApiModelProperty("UDC名")
    private String defName;

    @ApiModelProperty("是否內建")
    private boolean isBuiltIn;

    @Override
    public String getCode() {
        return defId;
    }

    @Override
    public String getName() {
        return defName;
    }
}
