/*
 * Password handling for users: it checks strength, makes random salts and hashes credentials with
 * PBKDF2. Its only state is one shared SecureRandom. A salt from generateRandomSalt is Base64
 * text, and hashCredentials hashes with that text's UTF-8 bytes. The stored salt string must
 * therefore be passed back unchanged to reproduce a hash.
 */
package com.el.edp.iam.support.repository.service;

import com.el.edp.iam.api.java.EdpIamCredentialService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class EdpIamDefaultCredentialService implements EdpIamCredentialService {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * At least 8 characters, with a letter and a digit among them.
     */
    @Override
    public boolean checkPasswordStrength(String password) {
        // Null fails; "abcdefg1" passes with 8 characters, a letter and a digit; "abcdefgh" fails
        // for lack of a digit, and "1234567" fails on length.
        return password != null && password.length() >= 8
                && password.chars().anyMatch(Character::isLetter)
                && password.chars().anyMatch(Character::isDigit);
    }

    @Override
    public String generateRandomSalt() {
        // Sixteen random bytes encode to 24 Base64 characters.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    /**
     * PBKDF2 (HMAC-SHA256) of the credentials under the salt, Base64 encoded.
     */
    @Override
    public String hashCredentials(String credentials, String salt) {
        // 10000 iterations and a 256-bit key give a 32-byte hash, which encodes to 44 Base64
        // characters.
        var spec = new PBEKeySpec(credentials.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("[EDP-IAM] Hashing failed", e);
        } finally {
            // Clears the spec's copy of the password whether the hashing succeeds or throws.
            spec.clearPassword();
        }
    }
}
