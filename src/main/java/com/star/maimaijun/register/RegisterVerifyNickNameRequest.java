/*
 * Keys for the nickname check; the nickname field holds "username", so the name is posted under
 * that key.
 */
package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRequest;

public class RegisterVerifyNickNameRequest extends BaseRequest{

	public String nickname="username";
	public String sign="sign";
}
