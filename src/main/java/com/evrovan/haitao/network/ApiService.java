/*
 * Declares the HTTP endpoints as Retrofit GET methods relative to the base URL set in
 * RetrofitClient, each returning an RxJava Observable whose body Gson converts to the named type;
 * the request is sent only when the Observable is subscribed. Every endpoint but the config file
 * takes a QueryMap, so all parameters, JSON payloads included, travel in the query string.
 */
package com.evrovan.haitao.network;

import com.evrovan.haitao.pojo.CartIdList;
import com.evrovan.haitao.pojo.CartList;
import com.evrovan.haitao.pojo.CartRecommend;
import com.evrovan.haitao.pojo.ConfigData;
import com.evrovan.haitao.pojo.DataInfo;
import com.evrovan.haitao.pojo.MineData;
import com.evrovan.haitao.pojo.ProductPay;
import com.evrovan.haitao.pojo.PromotionAll;
import com.evrovan.haitao.pojo.ReturnData;
import com.evrovan.haitao.pojo.TelNumber;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * The two hub methods differ only in name; RetrofitClient sets t to 4 for login and to 2 plus a
 * code v for binding. Cart ids are read and written on one path, again told apart by t of 4 or 2,
 * and getKvValue decodes into the same CartIdList type as getCartIds.
 */
public interface ApiService {
    /**
     * 获取配置文件
     */
    @GET("shopindex/actpage/act_haitao/app/data.txt")
    Observable<ConfigData> getConfigData();

    /**
     * 登录(绑定)手机号
     */
    @GET("hub")
    Observable<ReturnData<TelNumber>> loginTel(@QueryMap Map<String, String> params);

    /**
     * 登录(绑定)手机号
     */
    @GET("hub")
    Observable<ReturnData<TelNumber>> verifyTel(@QueryMap Map<String, String> params);

    /**
     * 获取购物车id列表
     */
    @GET("htps/cart/goods")
    Observable<CartIdList> getCartIds(@QueryMap Map<String, String> params);

    /**
     * 更新购物车id列表
     */
    @GET("htps/cart/goods")
    Observable<DataInfo<String>> updateCartIds(@QueryMap Map<String, String> params);

    /**
     * 获取购物车列表
     */
    @GET("htps/cart/goods_info")
    Observable<CartList> getCartList(@QueryMap Map<String, String> params);

    /**
     * 获取购物车支付相关信息
     */
    @GET("htps/pay/pay_info2")
    Observable<ProductPay> getPayInfo(@QueryMap Map<String, String> params);

    /**
     * 获取购物车的促销信息
     */
    @GET("htps/product/activitys")
    Observable<PromotionAll> getPromotions(@QueryMap Map<String, String> params);

    /**
     * 获取购物车的推荐数据
     */
    @GET("htps/recommend")
    Observable<DataInfo<CartRecommend>> getCartRecommend(@QueryMap Map<String, String> params);

    /**
     * get Landing Json by kv method
     */
    @GET("htps/kv/get")
    Observable<CartIdList> getKvValue(@QueryMap Map<String, String> params);

    /**
     * store Landing Json by kv method
     */
    @GET("htps/kv/set")
    Observable<DataInfo<String>> setKvValue(@QueryMap Map<String, String> params);

    /**
     * Mine
     */
    @GET("htps/my/info")
    Observable<MineData> getMineInfo(@QueryMap Map<String, String> params);
}
