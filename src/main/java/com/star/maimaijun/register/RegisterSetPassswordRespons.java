package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRespons;

/**
 * 
 * @Description: 创建重置密码请求返回值
 *
 */
public class RegisterSetPassswordRespons extends BaseRespons {

}
