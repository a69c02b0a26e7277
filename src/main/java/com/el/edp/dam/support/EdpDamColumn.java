package com.el.edp.dam.support;

import lombok.Data;

/**
 * A control column (a row of PS_EDP_DAM_COL).
 */
@Data
public class EdpDamColumn {

    private String colName;
    /**
     * How its value is made: see {@link EdpDamColumnValuator}.
     */
    private String valType;
    private boolean onFilter;
    private boolean onCreate;
    private boolean onUpdate;
}
