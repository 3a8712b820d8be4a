package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 优惠数据. CompanyInfo holds it; no member of it is read.
 */
public class PayData implements Serializable {
}
