package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.api.java.EdpSfsTokenPayload;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface EdpSfsNetworkService {

    /**
     * The token's locations once its grant URL has granted the request.
     */
    List<EdpSfsLocation> parseLocations(HttpServletRequest request, EdpSfsTokenPayload tokenPayload);

    /**
     * The first granted location; a temp one takes the session's temp key as its data key.
     */
    default EdpSfsLocation parseLocation(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
        EdpSfsLocation location = parseLocations(request, tokenPayload).get(0);
        return location.isTemp() ? location.withTempKey(request.getSession()) : location;
    }
}
