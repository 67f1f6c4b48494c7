/*
 * Form key names username, code and sign, each field holding the key string itself.
 */
package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRequest;

/**
 * 
 * @Description: 创建重置密码请求
 *
 */
public class RegisterSetPassswordRequest extends BaseRequest{

	public String username="username";
	public String code="code";
	public String sign="sign";
}
