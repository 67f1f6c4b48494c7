/*
 * Form key names username, type and sign, each field holding its own key string.
 */
package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRequest;

public class RegisterRequest extends BaseRequest{

	public String username="username";
	public String type="type";
	public String sign="sign";

}
