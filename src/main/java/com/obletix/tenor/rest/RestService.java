package com.obletix.tenor.rest;

import com.obletix.tenor.rest.dto.TenorRestResponse;
import com.obletix.tenor.rest.dto.TenorStringListRestResponse;
import com.obletix.tenor.rest.dto.TenorTrendingTermsListRestResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Tenor API v2, relative to RestInstance's base URL. A null query value leaves the parameter out.
 */
public interface RestService {

    /** Trending search terms, each with a preview GIF. */
    @GET("categories?type=trending")
    Call<TenorTrendingTermsListRestResponse> getTermsTrending(@Query("key") String key, @Query("locale") String locale);

    /** Related searches for a term. */
    @GET("search_suggestions")
    Call<TenorStringListRestResponse> getSearchSuggestions(@Query("locale") String locale, @Query("q") String query,
                                                           @Query("limit") int limit, @Query("key") String key);

    /** Completions of a partly typed term. */
    @GET("autocomplete")
    Call<TenorStringListRestResponse> getAutocompleteSuggestions(@Query("locale") String locale, @Query("q") String query,
                                                                 @Query("limit") int limit, @Query("key") String key);

    /** One page of GIFs for a term; pos is the "next" of the page before, null for the first. */
    @GET("search")
    Call<TenorRestResponse> search(@Query("key") String key, @Query("q") String query, @Query("locale") String locale,
                                   @Query("limit") int limit, @Query("pos") String pos);

    /** One page of featured GIFs, paged as search. */
    @GET("featured")
    Call<TenorRestResponse> getFeatured(@Query("key") String key, @Query("locale") String locale,
                                        @Query("limit") int limit, @Query("pos") String pos);

    /** Tells Tenor which GIF was chosen for a term. */
    @GET("registershare")
    Call<Void> registerShare(@Query("key") String key, @Query("id") String id, @Query("q") String query,
                             @Query("locale") String locale);
}
