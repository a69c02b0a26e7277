/*
 * Turns the token request parameter into an EdpSfsToken by Base64url decoding and JSON reading. It
 * can also return query parameters holding the same encoded token.
 */
package com.el.edp.sfs.api.java;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;

import lombok.Data;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Bound from the request's parameters.
 */
@Data
public class EdpSfsTokenPayload {

    /**
     * An ObjectMapper is thread-safe once configured, so one instance serves every payload.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Base64url of the token's JSON, e.g. {"grantUrl":"http://…","locations":[{"repoCode":"docs",
     * "clsPath":"contract","dataKey":"42","temp":false}]}.
     */
    private String token;

    public EdpSfsToken toToken() {
        try {
            // A null token, bad Base64 or JSON that does not fit EdpSfsToken all end in the same
            // IllegalArgumentException naming the token.
            return JSON.readValue(Base64.getUrlDecoder().decode(token), EdpSfsToken.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("[EDS-SFS] Invalid token: " + token, e);
        }
    }

    public MultiValueMap<String, String> toQueryParams() {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        // The token stays encoded, so the parameters can be passed on exactly as received.
        params.add("token", token);
        return params;
    }
}
