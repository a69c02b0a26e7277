package com.el.edp.sfs.api.java;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * What an application grants: the URL that confirms the grant for each request, and the locations.
 */
@Data
public class EdpSfsToken {

    private String grantUrl;

    private List<EdpSfsLocation> locations = new ArrayList<>();
}
