/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a request against a
 * base URL the caller sets when building the client, as OpinionInput does with
 * AppConstant.BASE_URL. Farmer-side calls authenticate with a "token" header. Admin-side calls,
 * mostly under api/admin, use an "Authorization" header. Some calls, such as the location, video
 * type, FAQ and login ones, send no credential at all. Plain requests carry a Gson JsonObject body
 * and expect a JsonObject or JsonArray back, while uploads use multipart parts plus a map of text
 * fields. Each method only describes a request: nothing is sent until its Call is enqueued or
 * executed.
 */
package com.teltero.teltero.customInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit resolves these paths, which have no leading slash, relative to the base URL, so the
 * base must end with a slash and any path it carries is kept. The declared return type sets what
 * Gson must parse: a reply whose JSON root is an array where JsonObject is declared, or the
 * reverse, fails conversion and reaches onFailure instead of onResponse. A Call can run only once,
 * so a repeat needs a new Call or clone().
 */
public interface ApiService {

    // Location List
    @GET("api/all_loc")
    @Headers({"Content-Type: application/json"})
    Call<JsonArray> getAllLocation();

    // Tag List
    @POST("api/tag")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getAllTagList(@Body JsonObject josnObject);

    // meobile login otp api
    @GET("api/farmer_otp")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getOTP(
            @Query("mobile") String mobile
    );

    // farmer register api
    @POST("api/farmer_register")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> createReg(@Body JsonObject josnObject);

    // farmer login mobile
    @POST("api/farmer_mobil_login")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> farmerLogin(@Body JsonObject josnObject);

    // All Video List
    @POST("api/videos")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getAllVideo(@Body JsonObject josnObject);

    // All Video Type
    @GET("api/animal_category")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getAllVideoType();

    // All Video Comments
    @GET("api/video_comments/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getAllComments(@Header("token") String token, @Path("id") int videoId);

    // Post a Video Comment
    @POST("api/video/comments")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> postComment(@Header("token") String token, @Body JsonObject josnObject);

    // Delete Video Comments
    @DELETE("api/video/comments/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> deleteComment(@Header("token") String token, @Path("id") int commentId);

    // All Questions
    @GET("api/problems")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getAllQuestion(@Header("token") String token);

    // Single Questions
    @GET("api/problems/{id}")
    Call<JsonObject> getSingleQuestion(@Header("token") String token, @Path("id") int questionId);

    // submit a Questions
    @Multipart
    @POST("api/problems")
    Call<JsonObject> submitQuestion(
            @Header("token") String token,
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part image,
            @Part MultipartBody.Part video,
            @PartMap Map<String, RequestBody> data);

    /**
     * Uses the same multipart form as submitQuestion, sent to the question's own path; the id is
     * written into the URL as its decimal text, so 42 gives api/problems/42. Retrofit skips a null
     * part, so callers can pass only the attachments that exist. Multipart methods declare no
     * Content-Type so that Retrofit can add the boundary itself.
     */
    @Multipart
    @POST("api/problems/{id}")
    Call<JsonObject> editQuestion(
            @Header("token") String token,
            @Path("id") int questionId,
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part image,
            @Part MultipartBody.Part video,
            @PartMap Map<String, RequestBody> data
    );

    // All Success Story
    @GET("api/success_stories")
    @Headers({"Content-Type: application/json"})
    Call<JsonArray> getSuccessStory(@Query("page") int page);

    // All Success Event
    @GET("api/admin/success_stories")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getSuccessEvent(@Header("Authorization") String token, @Query("page") int page);

    // Success Event Update
    @Multipart
    @POST("api/admin/success_stories/{id}")
    Call<JsonObject> updateStory(
            @Header("Authorization") String token,
            @Path("id") int storyId,
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> data);

    // All Success Event Comments
    @GET("api/admin/success_stories/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getEventComments(@Header("Authorization") String token, @Path("id") int storyId);

    // All Success Comments
    @GET("api/success_comments/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getAllCommentSuccess(@Header("token") String token, @Path("id") int storyId);

    // Submit a Success Comment
    @POST("api/success_comments")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> comment2Success(@Header("token") String token, @Body JsonObject josnObject);

    // Comment Approved All
    @POST("api/admin/comment_approve/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> approvedOrDenyAPI(@Header("Authorization") String token, @Body JsonObject josnObject, @Path("id") int commentId);

    // Comment Approved All
    @POST("api/videos/comment_approve/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> approvedDeny(@Header("Authorization") String token, @Body JsonObject josnObject, @Path("id") int commentId);

    // All Comments
    @GET("api/admin/videos/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getComments(@Header("Authorization") String token, @Path("id") int videoId);

    // Comment Approved Story
    @POST("api/admin/comment_action/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> eventCommentAppDeny(@Header("Authorization") String token, @Body JsonObject josnObject, @Path("id") int commentId);

    // All FAQ
    @GET("api/faq")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getAllFaq(@Query("page") int page);

    /**
     * Farmer variant of the notification list: it shares its URL with getAllNotificationUser and
     * differs only in sending the credential in a "token" header.
     */
    @GET("api/notification")
    @Headers({"Content-Type: application/json"})
    Call<JsonArray> getAllNotificationFarmer(@Header("token") String token);

    /**
     * Admin variant of the same URL, sending the credential as "Authorization". The string goes
     * out unchanged, so any scheme prefix the server expects must already be part of it.
     */
    @GET("api/notification")
    @Headers({"Content-Type: application/json"})
    Call<JsonArray> getAllNotificationUser(@Header("Authorization") String token);

    /**
     * Sets neither a credential nor a Content-Type header; the category id goes into the path.
     */
    @GET("api/category/{id}")
    Call<JsonObject> getCategoryList(@Path("id") int cat_id);

    // Log In Admin
    @POST("api/login")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> logInAdmin(@Body JsonObject json);

    // Password Request: an OTP mailed for the email
    @POST("api/password_request")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> passwordRequest(@Body JsonObject json);

    // Password Reset with the mailed OTP
    @POST("api/password_reset")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> passwordReset(@Body JsonObject json);

    // Log In Api
    @POST("api/farmer_login")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> logInApi(@Body JsonObject json);

    // admin get all question for answer
    @GET("api/admin/problems")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getQuestion(@Header("Authorization") String token, @Query("page") int page);

    // admin Question Answer Submit
    @POST("api/admin/problems/answer")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> answerSubmit(@Header("Authorization") String token, @Body JsonObject josnObject);

    // admin Question Forward
    @POST("api/admin/problems/forward")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> questionForward(@Header("Authorization") String token, @Body JsonObject josnObject);

    // Change Password
    @POST("api/admin/change_password")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> changePassword(@Header("Authorization") String token, @Body JsonObject josnObject);

    // Superior Users
    @GET("api/map_users")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getSuperior(@Header("Authorization") String token);

    // Get Profile Data Api
    @GET("api/admin/profile")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getProfile(@Header("Authorization") String token);

    // Update Profile
    @Multipart
    @POST("api/admin/profile/update")
    Call<JsonObject> updateProfile(
            @Header("Authorization") String token,
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> data);

    // Success Story Submit
    @Multipart
    @POST("api/admin/success_stories")
    Call<JsonObject> submitAdmin(
            @Header("Authorization") String token,
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> data);

    // All Success Event Comments
    @GET("api/admin/success_stories/{id}")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getCommentsEventAdmin(@Header("Authorization") String token, @Path("id") int storyId);

    /**
     * Farmer-side call authenticated with the "token" header.
     */
    @GET("api/farmer/responsible_persons")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getResponsibleList(@Header("token") String token);

    /**
     * Farmer counterpart of submitAdmin: same part and field map shape, but posted to the farmer
     * path with a "token" header instead of "Authorization".
     */
    @Multipart
    @POST("api/farmer/success_stories")
    Call<JsonObject> submitFarmer(
            @Header("token") String token,
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> data);

    /**
     * Admin list authenticated with "Authorization", taking no paging or filter parameter.
     */
    @GET("api/admin/farmers_list")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getFarmerList(@Header("Authorization") String token);

    // Disease List as per select animal list
    @GET("api/animal_diseases")
    @Headers({"Content-Type: application/json"})
    Call<JsonObject> getDiseaseList(@Header("Authorization") String token, @Query("animal_id") int id);

    /**
     * Farmer counterpart of updateProfile, with the same single file part and field map but a
     * "token" header.
     */
    @Multipart
    @POST("api/farmer/profile/update")
    Call<JsonObject> updateFarmer(
            @Header("token") String token,
            @Part MultipartBody.Part file,
            @PartMap Map<String, RequestBody> data);
}
