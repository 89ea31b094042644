package com.obletix.tenor.rest.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The "results" list of a Tenor autocomplete or search_suggestions response.
 */
public class TenorStringListRestResponse {
    private List<String> results;

    public List<String> getResults() {
        return results != null ? results : new ArrayList<String>();
    }
}
