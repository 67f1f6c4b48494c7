/*
 * Binds each hall post map to a row showing the author, time, hot badge, text, counts, a like
 * ("rough") control, a follow button and an image grid. A follow tap first checks the logged-in
 * user id, sending the user to LoginActivity when it is empty, then calls addFollow on a worker
 * thread. That thread stores the reply in jsonString and posts message 1 with the row index. On
 * success, handler marks every row by that author as followed and refreshes. A like tap on a
 * not-yet-liked post opens FolderPopupWindow anchored on rough_ll and refreshes the list when the
 * popup reports completion.
 */
package com.star.maimaijun.fragment.hall_fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.ImageBrowse;
import com.star.maimaijun.login.LoginActivity;
import com.star.maimaijun.popuwindow.FolderPopupWindow;
import com.star.maimaijun.tools.Tools;
import com.star.maimaijun.util.XutilsLoadImage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 大厅热点Adapter
 * 
 */
public class GrassListrHotAdapter extends BaseAdapter{
	/**
	 * Latest follow reply. addFollow's worker writes it, and handler reads it once message 1
	 * arrives, so overlapping follow requests share this one field.
	 */
	String jsonString="";
	Context mContext;
	public List<Map<String, Object>> mListMap;
	ImageButton follow_btn;
	/**
	 * Holds the like container of the row bound most recently. roughOnClick uses it only as the
	 * anchor whose window hosts the popup, whose position comes from the gravity flags.
	 */
	LinearLayout rough_ll;
	
	LayoutInflater inflater;
	public GrassListrHotAdapter(Context context,List<Map<String, Object>> listMap){
		mContext=context;
		mListMap = listMap;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mListMap.size();
	}
	@Override
	public Object getItem(int position) {
		return mListMap.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		ViewHolder viewHolder ;
		if (convertView != null) {
			view=convertView;
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			view=inflater.inflate(R.layout.hall_dymaic_info, null);
			viewHolder.user_pic=(ImageView)view.findViewById(R.id.user_pic);
			viewHolder.usernick=(TextView)view.findViewById(R.id.usernick);
			viewHolder.time=(TextView)view.findViewById(R.id.time);
			viewHolder.star_type=(ImageView)view.findViewById(R.id.star_type);
			viewHolder.add_follow_btn= (ImageButton)view.findViewById(R.id.add_follow_btn);
			viewHolder.article_content=(TextView)view.findViewById(R.id.article_content);
			viewHolder.mm_hall_gv_one=(GridView)view.findViewById(R.id.mm_hall_gv_one);
			viewHolder.comment_count=(TextView)view.findViewById(R.id.comment_count);
			viewHolder.rough_count=(TextView)view.findViewById(R.id.rough_count);
			viewHolder.rough_icon= (ImageView)view.findViewById(R.id.rough_icon);
			viewHolder.hot_icon = (ImageView)view.findViewById(R.id.hot_icon);	//热点的标志
			viewHolder.rough_ll= (LinearLayout)view.findViewById(R.id.rough_ll);
			viewHolder.article_ll=(LinearLayout)view.findViewById(R.id.article_ll);
			view.setTag(viewHolder);
			}
		
		rough_ll=viewHolder.rough_ll;
		// Concatenating with "" makes an absent or null value the text "null" rather than
		// throwing.
		String articleId=""+mListMap.get(position).get("articleId");
		String authorId=""+mListMap.get(position).get("userId");
		viewHolder.add_follow_btn.setOnClickListener(new addFollowOnClick(""+mListMap.get(position).get("userId"),viewHolder.add_follow_btn,position));

		XutilsLoadImage. loadImage(mContext, viewHolder.user_pic,""+ mListMap.get(position).get("userImg"));
		viewHolder.usernick.setText(""+mListMap.get(position).get("userNickename"));	//昵称
		viewHolder.time.setText(""+mListMap.get(position).get("dateTime"));	//时间
		
		// The badge appears only for the exact value "show"; any other value, including an absent
		// key, hides it.
		String isHot=""+ mListMap.get(position).get("hot");
		if(isHot.equals("show")){
			viewHolder.hot_icon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.hot_icon.setVisibility(View.GONE);
		}

		String content=""+mListMap.get(position).get("articleDescript");
		if(content.equals("null")){
			content="";
		}
		String commentNum=""+mListMap.get(position).get("commentNum");
		// Only an empty string becomes "0". An absent key gives the text "null", which is shown as
		// is.
		if(commentNum.equals("")){
			commentNum="0";
		}
		String likeNum=""+mListMap.get(position).get("likeNum");
		if(likeNum.equals("")){
			likeNum="0";
		}

		viewHolder.article_content.setText(content);
		viewHolder.comment_count.setText(commentNum);
		viewHolder.rough_count.setText(likeNum);
		
		String isLike=""+mListMap.get(position).get("isLike");
		// Only "0" counts as not liked; any other value, including "null", shows the set icon.
		if(isLike.equals("0")){
			viewHolder.rough_icon.setImageResource(R.drawable.maimaihall_rough_btn_nor);
			}else{
				viewHolder.rough_icon.setImageResource(R.drawable.maimaihall_rough_btn_set);
			}
		viewHolder.rough_icon.setOnClickListener(new roughOnClick(articleId,authorId,viewHolder.rough_icon,viewHolder.rough_count,position,mListMap));
		viewHolder.rough_ll.setOnClickListener(new roughOnClick(articleId,authorId,viewHolder.rough_icon,viewHolder.rough_count,position,mListMap));
		// The value must be present and numeric, or toString or parseInt throws. 0, 2 and 3 pick a
		// button image and 4 hides the button. Any other number leaves the button visible with
		// whatever image the reused row last had.
		int followSstatus= Integer.parseInt(mListMap.get(position).get("followSstatus").toString());
		viewHolder.add_follow_btn.setVisibility(View.VISIBLE);
		switch(followSstatus){
		case 0:
			viewHolder.add_follow_btn.setImageResource(R.drawable.common_follow_note_btn);
			break;
		case 2:
			viewHolder.add_follow_btn.setImageResource(R.drawable.common_followed_note_btn);
			break;
		case 3:
			viewHolder.add_follow_btn.setImageResource(R.drawable.common_followeachother_note_btn);
			break;
		case 4:
			viewHolder.add_follow_btn.setVisibility(View.GONE);
			break;
		}
		
		// Same parsing rule as followSstatus. Values outside 2–6 keep the icon the reused row
		// already showed.
		int star_type= Integer.parseInt(mListMap.get(position).get("starId").toString());
		switch(star_type){
		case 2:
			viewHolder.star_type.setImageResource(R.drawable.maimaihao_eat_note_icon);
			break;
			
		case 3:
			viewHolder.star_type.setImageResource(R.drawable.maimaihao_toilette_note_icon);
			break;
			
		case 4:
			viewHolder.star_type.setImageResource(R.drawable.maimaihao_welfare_note_icon);
			break;
			
		case 5:
			viewHolder.star_type.setImageResource(R.drawable.maimaihao__brainhole_icon);
			break;
			
		case 6:
			viewHolder.star_type.setImageResource(R.drawable.maimaihao_skincare_note_icon);
			break;
		}
		
		// 加载Grid图片
		List<String> imgList=(List<String>) mListMap.get(position).get("imgList");
		// This fires on item selection, for example by keyboard focus. Touches on the images are
		// handled by GrassGridAdapter's own listener.
		viewHolder.mm_hall_gv_one.setOnItemSelectedListener(new gridvewOnItemClick(position,imgList));
		viewHolder.mm_hall_gv_one.setNumColumns(imgList.size());
		GrassGridAdapter ggAdapter= new GrassGridAdapter(mContext,imgList);		//设置成员的Adapter
		viewHolder.mm_hall_gv_one.setAdapter(ggAdapter);
		return view;
	}
	
//	用于用户添加关注
	public void addFollow(final String article_authorID,final String currentUserId,final int index){
		new Thread(new Runnable() {
								
			@Override
			public void run() {
				HttpRequest httpRequest= new HttpRequest();
				Map<String, String> m=new HashMap<String, String>();
				m.put("userfollowId", article_authorID);
				m.put("userId", currentUserId);
				jsonString=httpRequest.userRequest(34,m);
				Log.d("添加关注", "" + jsonString);
				Message msg= handler.obtainMessage();
				msg.what = 1;
				msg.arg1=index;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Built while the adapter is constructed, so it runs on that thread's looper. This is the main
	 * thread when the adapter is created from an activity, which lets it refresh the list and show
	 * toasts.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					try {
						JSONObject jsonObject= new JSONObject(jsonString);
						// getString turns a JSON boolean true into "true" as well, so both boolean
						// and string forms are accepted.
						if(jsonObject.getString("success").equals("true")){
							modifyData(mListMap.get(msg.arg1).get("userId").toString());
							notifyDataSetChanged();
							Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, ""+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "关注失败", Toast.LENGTH_LONG).show();
					}
					break;
					
			}
		}
	};
	
	/**
	 * Marks every row whose userId matches with followSstatus "2". If one author has three posts
	 * in the list, all three switch to the followed image after notifyDataSetChanged.
	 */
	private void modifyData(String userId){
		String uId;
		for(int i=0;i<mListMap.size();i++){
			uId = mListMap.get(i).get("userId").toString();
			if(TextUtils.equals(userId, uId)){
				mListMap.get(i).put("followSstatus", "2");
			}
		}
	}
	
	//用于添加关注内容
	class addFollowOnClick implements View.OnClickListener{
		/**
		 * An empty user id means nobody is logged in, so the tap opens LoginActivity instead of
		 * sending a request.
		 */
		int mIndex = 0;
		String article_authorID;
		addFollowOnClick(String id,ImageButton add_follow_btn,int index){
			article_authorID=id;
			follow_btn=add_follow_btn;
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			String userid=Tools.getUserId(mContext);
			if(("").equals(userid)){
				Intent intent= new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}else{
				addFollow(article_authorID,userid,mIndex);
			}	
		}
			
	}
	
	//处理草的点击响应
	class roughOnClick implements View.OnClickListener{
		String cArticleId;
		String cAuthorId;
		ImageView mRoughIcon;
		TextView mRoughCount;
		int index=0;
		List<Map<String, Object>> listmap;
		/**
		 * Receives the shared list itself, so a change made through listmap is visible to getView
		 * after a refresh.
		 */
		public roughOnClick(String articleId,String authorId,ImageView roughIcon,TextView roughCount,int position,List<Map<String, Object>> list){
			cArticleId=articleId;
			cAuthorId=authorId;
			mRoughIcon=roughIcon;
			mRoughCount=roughCount;
			index=position;
			listmap = list;
		}

		@Override
		public void onClick(View v) {
			String userid=Tools.getUserId(mContext);
			if(("").equals(userid)){
				Intent intent= new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
			}else{
				//进行判断 如果已经长过草则提示
				if((listmap.get(index).get("isLike")+"").equals("0")){
					folderPopupWindow = new FolderPopupWindow((Activity)mContext,cArticleId,cAuthorId
							,mRoughIcon,mRoughCount,index,listmap);
					folderPopupWindow.showAtLocation(rough_ll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					folderPopupWindow.setOnCompleteListener(new FolderPopupWindow.OnCompleteListener() {						
						@Override
						public void completeAction() {
							notifyDataSetChanged();
						}
					});
				}else{
					// Any isLike other than "0" only shows this toast, so a post can be liked from
					// here at most once per stored state.
					Toast.makeText(mContext, "您已经对这篇文章长过草了", Toast.LENGTH_SHORT).show();;
				}
			} 		
		} 
		FolderPopupWindow folderPopupWindow;
	}
	
		static class ViewHolder {
			ImageView user_pic;
			TextView usernick;
			TextView time;
			ImageView star_type;
			ImageButton add_follow_btn;
			TextView article_content;
			GridView mm_hall_gv_one;
			TextView comment_count;
			TextView rough_count;
			ImageView rough_icon;
			ImageView hot_icon;
			LinearLayout rough_ll;
			LinearLayout article_ll;
		}
		
		//GridView中的图片的点击事件
		class gridvewOnItemClick implements AdapterView.OnItemSelectedListener{
			int position=0;
			List<String> listUrl;
			gridvewOnItemClick(int index,List<String> list){
				position= index;
				listUrl = list;
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens ImageBrowse with the full URL list and no index extra, unlike
				// GrassGridAdapter's image click.
				Intent intent = new Intent(mContext,ImageBrowse.class);
				intent.putExtra("imageUrl", (Serializable)listUrl);
				mContext.startActivity(intent);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		}	

}
