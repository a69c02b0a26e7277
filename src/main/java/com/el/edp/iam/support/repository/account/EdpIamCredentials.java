package com.el.edp.iam.support.repository.account;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A hashed password and the salt it was hashed under.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class EdpIamCredentials {

    private String hashedCredentials;

    private String hashSalt;
}
