/*
 * IAM result codes for a captcha, password strength and old password failure, used like the other
 * EdpOp codes.
 */
package com.el.edp.iam.support.util;

import com.el.edp.util.EdpOp;

public enum EdpIamOp implements EdpOp {
    NG_CAPTCHA, NG_POOR_PASSWORD, NG_OLD_PASSWORD
}
