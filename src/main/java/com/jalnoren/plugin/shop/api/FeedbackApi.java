/*
 * Declares one Retrofit POST that sends a prebuilt request body to the feedback endpoint and
 * returns an Observable of the full response; the factory builds the API from the account network
 * manager.
 */
package com.jalnoren.plugin.shop.api;

import com.ralbetec.jalnoren.baseservice.net.BBNetWorkHelper;
import com.ralbetec.jalnoren.bbnetwork.BBListResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackApi {

    @POST("V2/Feedback/vip_feedback_add")
    Observable<Response<BBListResponse<Object>>> addFeedback(@Body RequestBody body);


    class FeedbackApiFactory {
        public static FeedbackApi createApi() {
            return BBNetWorkHelper.getAccountNetWorkManager().create(FeedbackApi.class);
        }
    }
}
