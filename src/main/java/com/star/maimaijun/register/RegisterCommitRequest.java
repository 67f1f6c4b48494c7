/*
 * Holds the form key names for the registration POST: each field's value is the key string itself,
 * which RegisterActivitySetPassword passes to addBodyParameter with the matching user, device or
 * location value.
 */
package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRequest;

public class RegisterCommitRequest extends BaseRequest {
    public String username="username";//用户名
    public String password="password";//密码
    public String nickname="nickname";//昵称
    public String code="code";//验证码
    public String imei="imei";//手机Imei码
    public String phonebrand="phonebrand";
    public String sign="sign";
    
    public String address="address";
    public String lng="lng";
    public String lat="lat";//纬度
    public String impress="impress";
    public String registrationId="registrationId";
    
}
