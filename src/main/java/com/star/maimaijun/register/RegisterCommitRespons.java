/*
 * Registration reply that adds a data object whose userid is saved after a successful
 * registration.
 */
package com.star.maimaijun.register;

import com.star.maimaijun.base.BaseRespons;

public class RegisterCommitRespons extends BaseRespons {

public RegisterCommitEntity data;
	
	public class RegisterCommitEntity{
		public String userid;
	}
}
