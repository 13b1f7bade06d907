package com.mivanor.entity;

import com.huangyou.baselib.bean.ResponseBean;

/**
 * Reply envelope read by the legacy screens: {code, msg, data}, the same as ResponseBean.
 */
public class Result<T> extends ResponseBean<T> {
}
