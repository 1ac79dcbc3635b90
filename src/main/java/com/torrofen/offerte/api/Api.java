/*
 * Retrofit declarations for the two JSON reads the app makes: the list of shops, and one catalog's
 * data.
 */
package com.torrofen.offerte.api;

import com.torrofen.offerte.domain.Catalog;
import com.torrofen.offerte.domain.Shop;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Api {
    @GET("data/shops_ro.json")
    Call<List<Shop>> getShops();

    /**
     * Both arguments are placed into the relative path, which is resolved against the base URL set
     * in ApiClient.
     */
    @GET("data/{shop}/{catalog}/data.json")
    Call<Catalog> getCardsCatalogInfo(@Path("shop") String shop, @Path("catalog") String catalog);
}
