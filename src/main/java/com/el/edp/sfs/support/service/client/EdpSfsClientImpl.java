/*
 * Holds five final collaborators for a file service client, and its body declares nothing else.
 */
package com.el.edp.sfs.support.service.client;

import com.el.edp.dam.support.EdpDamTidResolver;
import com.el.edp.sfs.api.java.EdpSfsClient;
import com.el.edp.sfs.starter.EdpSfsProperties;
import com.el.edp.web.EdpWebClientProperties;
import com.el.edp.web.EdpWebSecuritySigner;

import lombok.RequiredArgsConstructor;
import org.springframework.web.client.RestTemplate;

/**
 * Lombok's constructor takes the five final fields in their declared order, so reordering the
 * fields changes its parameter order.
 */
@RequiredArgsConstructor
public class EdpSfsClientImpl implements EdpSfsClient {

    private final EdpWebClientProperties webClientProperties;

    private final EdpDamTidResolver tidResolver;

    private final EdpSfsProperties sfsProperties;

    private final RestTemplate restTemplate;

    private final EdpWebSecuritySigner securitySigner;
}
