package com.evrovan.haitao.pojo;

/**
 * 绑定的手机号
 */
public class TelNumber {
    private String tel;

    public String getTel() {
        return tel;
    }
}
