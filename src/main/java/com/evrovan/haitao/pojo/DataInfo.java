package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 接口返回数据: code "1" means success, data is the payload.
 */
public class DataInfo<T> implements Serializable {
    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
