/*
 * Callback for a click on a home carousel poster, given its position.
 */
package com.star.maimaijun.main;

//自定义首页轮播点击事件接口
public interface MyPosterOnClick {
    void onMyclick(int position);//点击位置
}
