package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRespons;

/**
 * 编号1：注册返回值
 */
public class RegisterRespons extends BaseRespons {
	
}
