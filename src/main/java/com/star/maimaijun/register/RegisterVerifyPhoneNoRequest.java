/*
 * Form key names username and sign, each field holding its own key string.
 */
package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRequest;

/**
 * 编号1：注册获取验证码
 */
public class RegisterVerifyPhoneNoRequest extends BaseRequest{
	public String username="username";
    public String sign="sign";
}
