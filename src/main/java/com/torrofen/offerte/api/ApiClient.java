/*
 * Holds one process-wide Retrofit implementation of Api, built with a default OkHttp client and
 * Gson conversion against a fixed base URL. setupRestClient must run before get is used, because
 * get returns null until then.
 */
package com.torrofen.offerte.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public final static String API_URL = "http://offers-backend.example/romania/";

    private static Api REST_CLIENT;
    private static String cookie = "";

    private ApiClient() {
    }

    public static Api get() {
        return REST_CLIENT;
    }

    public static void setCookie(String cookie) {
        ApiClient.cookie = cookie;
    }

    /**
     * Each call builds a new instance and replaces the shared one; references taken earlier from
     * get keep the old instance.
     */
    public static void setupRestClient() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        REST_CLIENT = retrofit.create(Api.class);
    }
}
