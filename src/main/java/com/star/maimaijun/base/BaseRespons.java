/*
 * Holds three public string fields, each set to its own name.
 */
package com.star.maimaijun.base;

public class BaseRespons{

	public String success = "success";
	
	public String message = "message";

	public String statusCode = "statusCode";

}
