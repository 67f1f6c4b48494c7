/*
 * Shows a circular menu of five items and a cycling image carousel, and is marked deprecated.
 * Tapping an item starts StarActivity with a page extra from "0" to "4", and tapping the centre
 * starts HomeActivity. onCreate posts the carousel request; its success callback copies each entry
 * into a string map in listMap and only then calls initAdvertisement, which turns listMap into
 * ImageInfo slides and loads them into the cycling view. If the request fails, the carousel is
 * never built.
 */
package com.star.maimaijun.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.vellaro.star.R;
import com.star.maimaijun.engine.HttpEngineObject;
import com.star.maimaijun.engine.RequestCallBackObject;
import com.star.maimaijun.maimaimain.CircleMenuLayout;
import com.star.maimaijun.maimaimain.ImageCycleView;
import com.star.maimaijun.maimaimain.ImageCycleView.ImageInfo;
import com.star.maimaijun.maimaimain.ImageCycleView.IndicationStyle;
import com.star.maimaijun.maimaimain.ImageCycleView.LoadImageCallBack;
import com.star.maimaijun.maimaimain.ImageCycleView.OnPageClickListener;
import com.star.maimaijun.star.StarActivity;
import com.star.maimaijun.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class MainActivity extends Activity
{
	/**
	 * Null until the carousel request succeeds; each map holds the keys img, id, name, statusName,
	 * status and isdelete.
	 */
	public List<Map<String, String>> listMap;
	private ImageCycleView mImageCycleView ;
    /**
     * 圆盘
     */
    private CircleMenuLayout mCircleMenuLayout;

    /**
     * Paired by index with mItemImgs, and indexed by the pos that itemClick receives.
     */
    private String[] mItemTexts = new String[] { "黑洞星", "吃货星",
            "百草星", "护肤星", "美妆星" };
    private int[] mItemImgs = new int[] { R.drawable.mainform_eat_btn,
            R.drawable.mainform_hall_welfare_btn,
            R.drawable.mainform_brainhole_btn,
            R.drawable.mainform_skincare_btn,
            R.drawable.mainform_toilette_btn };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener()
		{
			// One Intent is shared by every click of this listener, so a page extra set by an
			// earlier item click is still present when the centre is tapped and HomeActivity is
			// started.
			Intent intent = new Intent();

			@Override
			public void itemClick(View view, int pos)
			{
				// pos must lie within 0 to 4, the range of mItemTexts.
				Toast.makeText(MainActivity.this, mItemTexts[pos],
						Toast.LENGTH_SHORT).show();
				// Each case stores pos as its decimal string, so pos 3 gives page "3"; any other
				// pos adds no extra but still starts StarActivity.
				switch (pos) 
				{
					case 0:
					{
						intent.putExtra("page","0");
						break;
					}
					case 1:
					{
						intent.putExtra("page","1");
						break;
					}
					case 2:
					{
						intent.putExtra("page","2");
						break;
					}
					case 3:
					{
						intent.putExtra("page","3");
						break;
					}
					case 4:
					{
						intent.putExtra("page","4");
						break;
					}
				}
				
				intent.setClass(MainActivity.this,StarActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void itemCenterClick(View view)
			{
				intent.setClass(MainActivity.this,HomeActivity.class);
				startActivity(intent);
			}
		});
       
       
        Log.d("MainActivity", "onCreate");
        // listMap is filled in the success callback, which then builds the carousel.
        initCarousel();
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
    	Log.d("MainActivity", "onStart");
    }
    private void initCarousel(){
		Log.d("MainActivity", "initCarousel");
        String url="http://api.starmall.example/app/manager/v1/star/activity/queryLobbyStarActivityInfoList";
        // The request carries no parameters, and CarouselRespons.class is the type the typed
        // onSuccess receives.
        HttpEngineObject.post(url, null, CarouselRespons.class, new RequestCallBackObject<CarouselRespons>() {

            @Override
            public void onStart() {
                LogUtil.i("onStart","onStart");
            }


            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading","onLoading");
            }

            @Override
            public void onSuccess(CarouselRespons response) {
                LogUtil.i("onSuccess","onSuccess");
                // A new list replaces any earlier one, so a repeated success does not append
                // duplicates; an empty data list yields an empty listMap and a carousel with no
                // slides.
                listMap = new ArrayList<>();//创建存储图片ID列表
                for (int i=0;i<response.data.size();i++) {

                    Map<String, String> map = new HashMap<String, String>();
                    //轮播图标题背景url
                    String img = response.data.get(i).img;
                    //轮播图id
                    String id = response.data.get(i).id;
                    //轮播图展示活动名字
                    String name = response.data.get(i).name;
                    //轮播图活动状态名称
                    String statusName = response.data.get(i).statusName;
                    //轮播图活动状态
                    String status = response.data.get(i).status;
                    //轮播图是否删除
                    String isdelete = response.data.get(i).isdelete;
                    //存放到map里，方便取用
                    map.put("img",img);
                    map.put("id",id);
                    map.put("name",name);
                    map.put("statusName",statusName);
                    map.put("status",status);
                    map.put("isdelete",isdelete);
                    listMap.add(map);
                }
                Log.d("MainActivity", ""+listMap);
                // Called only from here, after listMap is filled, so the slides get the server's
                // ids and names.
                initAdvertisement();
            }



            @Override
            public void onSuccess(String jsonString) {

            }

            // The string and failure callbacks do nothing, so on failure initAdvertisement never
            // runs and listMap stays null.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
	}

    public void initAdvertisement(){
    	Log.d("MainActivity", "initAdvertisement");
    	mImageCycleView = (ImageCycleView)findViewById(R.id.homePoster1);
		// The carousel advances on a delay of 3000 and uses image dots, one drawable for
		// unselected and one for selected.
		mImageCycleView.setCycleDelayed(3000);
		mImageCycleView.setIndicationStyle(IndicationStyle.IMAGE, R.drawable.mainform_dote_icon_nor,R.drawable.mainform_dote_icon_set,1.0f);
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		// With a null listMap a single placeholder slide with id "11" is shown; calls from
		// onSuccess always have listMap set, so they take the loop.
		if (listMap != null) {
			for (int i = 0; i < listMap.size(); i++) {
				String imgUrl = "http://p3.so.qhimg.com/bdm/326_204_/t01b52b836a87c8c53d.jpg";//图片地址(http://...)
                String id = listMap.get(i).get("id");//图片活动id
                String name = listMap.get(i).get("name");//图片活动name
				// Each slide carries the entry's id and name alongside the image address.
				list.add(new ImageInfo(imgUrl, id,name));
			}
		}else{
			list.add(new ImageInfo("http://p3.so.qhimg.com/bdm/326_204_/t01b52b836a87c8c53d.jpg","11","eeee"));
		}
		mImageCycleView.setOnPageClickListener(new OnPageClickListener() {

             @Override
             public void onClick(View imageView, ImageInfo imageInfo) {
                 // Clicking a slide only shows a toast with that slide's value.
                 Toast.makeText(MainActivity.this, "你点击了"+imageInfo.value.toString(),
                 Toast.LENGTH_SHORT).show();
             }
         });
		mImageCycleView.loadData(list, new LoadImageCallBack() {

			@Override
			public ImageView loadAndDisplay(ImageInfo imageInfo) {
				// A new BitmapUtils and ImageView are created for every slide; display loads the
				// image from imageInfo.image into the view asynchronously.
				BitmapUtils bitmapUtils = new BitmapUtils(MainActivity.this);
				ImageView imageView = new ImageView(MainActivity.this);
				bitmapUtils.display(imageView, imageInfo.image.toString());
				return imageView;
			}
		});
	
    }
}
