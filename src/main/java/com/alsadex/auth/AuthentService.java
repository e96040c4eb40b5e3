/*
 * Retrofit declaration of three form-encoded POST endpoints: login, token refresh and sign-up.
 * Each takes the Authorization header as an explicit argument. Retrofit builds the implementation,
 * and every parameter becomes a form field named by its annotation. Login and sign-up responses
 * decode to a HashMap, while the refresh response decodes to a Jackson JsonNode.
 */
package com.alsadex.auth;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

public interface AuthentService {
    @FormUrlEncoded
    @POST("/auth/login")
    HashMap<String, Object> login(@Header("Authorization") String authorization,
                           @Field("grant_type") String grantType, @Field("eventId") long eventId, @Field("username") String username, @Field("password") String password);


    @FormUrlEncoded
    @POST("/auth/refreshtoken")
    JsonNode refreshToken(@Header("Authorization") String authorization,  @Field("grant_type") String grantType,
                              @Field("refresh_token") String refresh_token);



    @FormUrlEncoded
    @POST("/auth/signup")
    HashMap<String, Object> signUp(@Header("Authorization") String credentials , @Field("eventId") long eventId,
                            @Field("email")  String email, @Field("password") String password,
                            @Field("firstname")  String firstName, @Field("lastname") String lastName);

}
