/*
 * Declares a Retrofit POST call that fetches in-app goods from a caller-supplied full URL and
 * returns an RxJava observable of the wrapped server response.
 */
package com.jalnoren.plugin.gamepay.api

import com.jalnoren.plugin.gamepay.bean.GetInAppGoodsBean
import com.ralbetec.jalnoren.bbnetwork.BBResponse
import com.ralbetec.jalnoren.bbnetwork.NetworkManager
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Url

interface PurchaseService {
    @POST
    fun fetchInAppGoods(@Url url: String): Observable<Response<BBResponse<GetInAppGoodsBean>>>

    object PurchaseServiceHolder {
        // Created by NetworkManager when the holder object is first accessed; the private setter
        // stops other code from swapping the service.
        var service: PurchaseService = NetworkManager.create(PurchaseService::class.java)
            private set
    }
}
