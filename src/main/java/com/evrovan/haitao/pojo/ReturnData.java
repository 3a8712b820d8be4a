package com.evrovan.haitao.pojo;

/**
 * 手机号登录/绑定接口返回: code "1" means the phone is bound (or the binding succeeded).
 */
public class ReturnData<T> {
    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
