/*
 * Response body for the carousel request: data holds one CarouselEntity per slide, whose string
 * fields MainActivity copies into maps.
 */
package com.star.maimaijun.main;

import com.star.maimaijun.base.BaseRespons;

import java.util.ArrayList;
import java.util.List;

public class CarouselRespons extends BaseRespons {
	public List<CarouselEntity> data;
	List<CarouselEntity> carouseList = new ArrayList<CarouselEntity>();

	public class CarouselEntity {
		public String id;
		public String name;
		public String statusName;
		public String status;
		public String isdelete;
		public String img;
	}

}
