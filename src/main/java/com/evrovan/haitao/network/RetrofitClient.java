/*
 * Builds one Retrofit client over OkHttp and wraps each ApiService call in a method that assembles
 * the query map, applies transformers and subscribes the caller's subscriber. Every request starts
 * from getCommonParams and adds its own keys, with JSON bodies serialized by Gson into a query
 * value. The two phone methods set io and main-thread schedulers and bind to the activity's
 * destroy event themselves; the others take a ready LifecycleTransformer, and most run
 * ResponseTransformer before it.
 */
package com.evrovan.haitao.network;

import com.google.gson.Gson;
import com.evrovan.haitao.config.AppConfig;
import com.evrovan.haitao.pojo.CartIdList;
import com.evrovan.haitao.pojo.CartList;
import com.evrovan.haitao.pojo.CartRecommend;
import com.evrovan.haitao.pojo.ConfigData;
import com.evrovan.haitao.pojo.DataInfo;
import com.evrovan.haitao.pojo.GoodIdList;
import com.evrovan.haitao.pojo.MineData;
import com.evrovan.haitao.pojo.ProductIdList;
import com.evrovan.haitao.pojo.ProductPay;
import com.evrovan.haitao.pojo.PromotionAll;
import com.evrovan.haitao.pojo.ReturnData;
import com.evrovan.haitao.pojo.TelNumber;
import com.evrovan.haitao.util.Md5Utils;
import com.evrovan.haitao.util.MobileIdHelper;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetrofitClient {
    private static volatile RetrofitClient instance;

    private Retrofit retrofit;
    private ApiService api;

    private RetrofitClient() {
        initRetrofit();
    }

    /**
     * Public, so it can be called again to rebuild retrofit and api; AppConfig.apiHost is read
     * only here in this class, so a changed host takes effect after a rebuild.
     */
    public void initRetrofit() {
        //创建 OKHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connecting may take up to 30 seconds, while each read or write is allowed 10.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);

        //HTTP Logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                if (message.startsWith("--> GET")) {
                    message = message.replace("http/1.1", "");
                }
            }
        });
        // BODY level makes the interceptor read full request and response bodies, with headers,
        // and hand them to the logger for every call.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(loggingInterceptor);

        OkHttpClient okHttpClient = builder.build();

        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create();

        // Retrofit rejects a base URL whose path does not end in a slash, so apiHost must end with
        // one; the relative endpoint paths are resolved against it.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(AppConfig.apiHost)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        api = retrofit.create(ApiService.class);
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a fresh map on each call, so callers can add or overwrite keys without affecting
     * other requests. Retrofit rejects a null value in a QueryMap, so every value later put into
     * it must be non-null.
     */
    public HashMap<String, String> getCommonParams() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("partner_id", "8504");
        parameters.put("system", "android");
        parameters.put("version", "1.2.8");
        parameters.put("versionNum", String.valueOf(128));
        parameters.put("app_channel", AppConfig.getProductCode());
        return parameters;
    }

    /**
     * Login sends t of 4 with the phone number and a signature of it as token. Requests run on the
     * io scheduler and results arrive on the main thread; bindUntilEvent, composed last,
     * unsubscribes the subscriber when the activity is destroyed.
     */
    public void loginByTel(RxAppCompatActivity activity, String number, String uid, final Subscriber<ReturnData<TelNumber>> subscriber) {
        HashMap<String, String> params = getCommonParams();
        params.put("hub", "accountV2");
        params.put("u", number);
        params.put("t", "4");
        params.put("f", "tel");
        params.put("token", AppConfig.computeSignature(number));
        params.put("htDebug", "1");
        params.put("uid", uid);

        api.loginTel(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(subscriber);
    }

    /**
     * Same pipeline as loginByTel, but with t of 2 and the code argument as v, sent through
     * verifyTel.
     */
    public void bindTel(RxAppCompatActivity activity, String number, String code, String uid, final Subscriber<ReturnData<TelNumber>> subscriber) {
        HashMap<String, String> params = getCommonParams();
        params.put("hub", "accountV2");
        params.put("u", number);
        params.put("t", "2");
        params.put("f", "tel");
        params.put("v", code);
        params.put("token", AppConfig.computeSignature(number));
        params.put("htDebug", "1");
        params.put("uid", uid);

        api.verifyTel(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(subscriber);
    }

    /**
     * The config request has no parameters and no ResponseTransformer; the caller's lifecycle
     * transformer is applied after the switch to the main thread.
     */
    public void fetchConfig(LifecycleTransformer<ConfigData> lifecycle, NetworkSubscriber<ConfigData> subscriber) {
        api.getConfigData()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle)
                .subscribe(subscriber);
    }

    /**
     * Reads the cart ids for a phone number, t of 4 selecting the read; unlike fetchConfig, this
     * method sets no schedulers itself.
     */
    public void fetchCartIds(LifecycleTransformer<CartIdList> lifecycle, String number, NetworkSubscriber<CartIdList> subscriber) {
        ResponseTransformer<CartIdList> transformer = new ResponseTransformer<>();
        HashMap<String, String> params = getCommonParams();
        params.put("t", "4");
        params.put("u", number);
        api.getCartIds(params)
                .compose(transformer)
                .compose(lifecycle)
                .subscribe(subscriber);
    }

    /**
     * Writes the cart id list for a phone number, t of 2 selecting the write.
     */
    public void saveCartIds(LifecycleTransformer<DataInfo<String>> lifecycle, String number, CartIdList goodIdList, NetworkSubscriber<DataInfo<String>> subscriber) {
        ResponseTransformer<DataInfo<String>> transformer = new ResponseTransformer<>();
        HashMap<String, String> params = getCommonParams();
        params.put("t", "2");
        params.put("u", number);

        // A null list becomes an empty CartIdList, so json_v always holds an object rather than
        // the text null.
        CartIdList cartIdList = goodIdList == null ? new CartIdList() : goodIdList;
        params.put("json_v", new Gson().toJson(cartIdList));

        // A null lifecycle is allowed and leaves the request unbound, so nothing unsubscribes it
        // when the caller's screen ends.
        if (lifecycle == null) {
            api.updateCartIds(params)
                    .compose(transformer)
                    .subscribe(subscriber);
        } else {
            api.updateCartIds(params)
                    .compose(transformer)
                    .compose(lifecycle)
                    .subscribe(subscriber);
        }
    }

    /**
     * Asks for cart details of the given ids, tagged with the device id as d_id; unlike
     * saveCartIds, a null list goes to Gson as is and is sent as the text null.
     */
    public void fetchCartList(LifecycleTransformer<CartList> lifecycle, CartIdList goodIdList, NetworkSubscriber<CartList> subscriber) {
        ResponseTransformer<CartList> transformer = new ResponseTransformer<>();
        HashMap<String, String> params = getCommonParams();
        params.put("d_id", MobileIdHelper.getMobileId());
        params.put("json_v", new Gson().toJson(goodIdList));

        api.getCartList(params)
                .compose(transformer)
                .compose(lifecycle)
                .subscribe(subscriber);
    }

    public void fetchPayInfo(LifecycleTransformer<ProductPay> lifecycle, String number, GoodIdList goodIdList, NetworkSubscriber<ProductPay> subscriber) {
        ResponseTransformer<ProductPay> transformer = new ResponseTransformer<>();
        HashMap<String, String> params = getCommonParams();
        // u is added only for a non-null number, so this request can be made without a phone
        // number.
        if (number != null) {
            params.put("u", number);
        }
        params.put("json_v", new Gson().toJson(goodIdList));

        api.getPayInfo(params)
                .compose(transformer)
                .compose(lifecycle)
                .subscribe(subscriber);
    }

    public void fetchPromotions(LifecycleTransformer<PromotionAll> lifecycle, ProductIdList productIdList, NetworkSubscriber<PromotionAll> subscriber) {
        ResponseTransformer<PromotionAll> transformer = new ResponseTransformer<>();
        HashMap<String, String> params = getCommonParams();
        // Promotions are requested for the product ids, serialized as json_v, together with the
        // device id.
        params.put("d_id", MobileIdHelper.getMobileId());
        params.put("json_v", new Gson().toJson(productIdList));

        api.getPromotions(params)
                .compose(transformer)
                .compose(lifecycle)
                .subscribe(subscriber);
    }

    public void fetchRecommend(LifecycleTransformer<DataInfo<CartRecommend>> lifecycle, int count, NetworkSubscriber<DataInfo<CartRecommend>> subscriber) {
        ResponseTransformer<DataInfo<CartRecommend>> transformer = new ResponseTransformer<>();
        HashMap<String, String> params = getCommonParams();
        // count is sent as its decimal text, so 6 becomes "6".
        params.put("count", count + "");
        api.getCartRecommend(params)
                .compose(transformer)
                .compose(lifecycle)
                .subscribe(subscriber);
    }

    public void fetchKvValue(LifecycleTransformer<CartIdList> lifecycle, NetworkSubscriber<CartIdList> subscriber) {
        ResponseTransformer<CartIdList> transformer = new ResponseTransformer<>();
        HashMap<String, String> parameters = getCommonParams();
        // The key is the lowercased device id, and token is Md5Utils.md5 of that key with a fixed
        // suffix appended; storeKvValue builds k and token the same way.
        String id = MobileIdHelper.getMobileId().toLowerCase();
        parameters.put("k", id);
        parameters.put("token", Md5Utils.md5(id + "YOUR_KV_SALT", "utf-8"));

        api.getKvValue(parameters)
                .compose(transformer)
                .compose(lifecycle)
                .subscribe(subscriber);
    }

    public void storeKvValue(LifecycleTransformer<DataInfo<String>> lifecycle, CartIdList landingIdList,
                             NetworkSubscriber<DataInfo<String>> subscriber) {
        ResponseTransformer<DataInfo<String>> transformer = new ResponseTransformer<>();
        HashMap<String, String> parameters = getCommonParams();
        // The key is the lowercased mobile id, as fetchKvValue reads it. The token below must be
        // computed from the same id string that is sent as k.
        String id = MobileIdHelper.getMobileId().toLowerCase();
        parameters.put("k", id);

        // A null list becomes an empty CartIdList, so v always holds a JSON object.
        CartIdList cartIdList = landingIdList == null ? new CartIdList() : landingIdList;
        parameters.put("v", new Gson().toJson(cartIdList));

        parameters.put("token", Md5Utils.md5(id + "YOUR_KV_SALT", "utf-8"));

        // As in saveCartIds, a null lifecycle leaves the request unbound.
        if (lifecycle == null) {
            api.setKvValue(parameters)
                    .compose(transformer)
                    .subscribe(subscriber);
        } else {
            api.setKvValue(parameters)
                    .compose(transformer)
                    .compose(lifecycle)
                    .subscribe(subscriber);
        }
    }

    public void fetchMineInfo(LifecycleTransformer<MineData> lifecycle, String number, NetworkSubscriber<MineData> subscriber) {
        ResponseTransformer<MineData> transformer = new ResponseTransformer<>();
        HashMap<String, String> parameters = getCommonParams();
        // number is put as is; a null number makes Retrofit reject the query map when the call
        // runs.
        parameters.put("u", number);

        api.getMineInfo(parameters)
                .compose(transformer)
                .compose(lifecycle)
                .subscribe(subscriber);
    }
}
