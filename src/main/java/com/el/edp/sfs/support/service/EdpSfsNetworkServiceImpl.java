/*
 * Checks that a caller may use the locations carried in a token. It sends the incoming request's
 * parameters, overlaid with the token's own query parameters, as a GET to the token's grant URL.
 * It returns the token's locations only when that call answers 200 OK.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsToken;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.sfs.api.rest.EdpSfsOp;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.util.EdpOpException;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@RequiredArgsConstructor
public class EdpSfsNetworkServiceImpl implements EdpSfsNetworkService {

    private static final Logger log = LoggerFactory.getLogger(EdpSfsNetworkServiceImpl.class);

    private final RestTemplate restTemplate;

    @Override
    public List<EdpSfsLocation> parseLocations(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
        final EdpSfsToken token = tokenPayload.toToken();
        // A token with an empty location list is rejected before any network call is made.
        if (token.getLocations().size() < 1) {
            throw new IllegalArgumentException("[EDS-SFS] Invalid token: " + token);
        }

        // The merged parameters are forwarded to the grant URL, so the granting side sees the
        // token's values in place of any the caller sent under the same names.
        final MultiValueMap<String, String> requestParams = mergeParams(request, tokenPayload.toQueryParams());
        final RequestEntity<Object> requestEntity = EdpIOUtil.buildRequestEntity(
                request, HttpMethod.GET, token.getGrantUrl(), requestParams);
        final ResponseEntity<Object> responseEntity = EdpIOUtil.sendHttpRequest(this.restTemplate, requestEntity);
        // Only exactly 200 counts as granted. Any other status, even another 2xx such as 201, ends
        // in NG_GRANT.
        if (responseEntity.getStatusCode() == HttpStatus.OK) {
            log.debug("[EDS-SFS] GRANTED locations: {}", token.getLocations());
            return token.getLocations();
        } else {
            throw new EdpOpException(EdpSfsOp.NG_GRANT);
        }
    }

    /**
     * The loop walks only the request's parameter names, so a token parameter the request lacks is
     * left out. Example: request a=1, b=2 with token params b=9, c=3 gives a=[1], b=[9], and c is
     * dropped.
     */
    private static MultiValueMap<String, String> mergeParams(
            HttpServletRequest request, MultiValueMap<String, String> params) {
        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        // LinkedMultiValueMap keeps the order in which the request lists its parameters.
        for (final Enumeration<String> paramNames = request.getParameterNames(); paramNames.hasMoreElements(); ) {
            final String paramName = paramNames.nextElement();
            if (params.containsKey(paramName)) {
                queryParams.put(paramName, params.get(paramName));
            } else {
                // The request's full value array is kept, so a parameter repeated in the request
                // stays multi-valued.
                queryParams.put(paramName, Arrays.asList(request.getParameterValues(paramName)));
            }
        }
        return queryParams;
    }

}
