package com.obletix.tenor.rest.dto;

import com.obletix.tenor.dto.TenorTrendingTerms;

import java.util.ArrayList;
import java.util.List;

/**
 * The "tags" list of a Tenor categories response.
 */
public class TenorTrendingTermsListRestResponse {
    private List<TenorTrendingTerms> tags;

    public List<TenorTrendingTerms> getTags() {
        return tags != null ? tags : new ArrayList<TenorTrendingTerms>();
    }
}
