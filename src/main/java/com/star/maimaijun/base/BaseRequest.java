/*
 * Gives the xUtils RequestParams a project-level type for building requests.
 */
package com.star.maimaijun.base;

import com.lidroid.xutils.http.RequestParams;

public class BaseRequest extends RequestParams {

}
