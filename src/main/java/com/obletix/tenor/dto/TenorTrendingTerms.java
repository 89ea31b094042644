package com.obletix.tenor.dto;

/**
 * A trending term and the GIF shown behind it.
 */
public class TenorTrendingTerms {
    private String searchterm;
    private String image;

    public String getSearchterm() {
        return searchterm;
    }

    public String getImage() {
        return image;
    }
}
