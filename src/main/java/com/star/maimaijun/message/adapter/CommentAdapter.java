/*
 * Binds a list of comment records, each a map of string fields, to list rows that show the
 * commenter, the comment text and the article it belongs to. Rows are recycled through a
 * ViewHolder kept in each row's tag. Every bind attaches a new reply listener that carries that
 * row's author, article, nickname and comment ids, and a click passes them to
 * CommentActivity.showInputBox.
 */
package com.star.maimaijun.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaro.star.R;
import com.star.maimaijun.message.CommentActivity;
import com.star.maimaijun.util.XutilsLoadImage;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
	LayoutInflater inflater;
    /**
     * The caller's list is kept, not copied, so later changes to it show after
     * notifyDataSetChanged. Each map is read by fixed keys such as "userNickname" and
     * "articleImg".
     */
    List<Map<String, String>> mListMap;  
    Context mContext;
	public CommentAdapter(Context context, List<Map<String, String>> 
	listmap) {
		 mContext = context;  
	     mListMap = listmap;  
	     inflater = LayoutInflater.from(context);  
	}

	@Override
	public int getCount() {
		return mListMap.size();
	}

	@Override
	public Object getItem(int i) {
		return mListMap.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so an id changes whenever rows are inserted or
		// removed before it.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated row.
		if (view != null) {
			viewHolder = (ViewHolder) view.getTag();

		} else {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.comment_list_item, null);
			viewHolder.comment_user_pic = (ImageView) view.findViewById(R.id.comment_user_pic);
			viewHolder.comment_user_nick = (TextView) view.findViewById(R.id.comment_user_nick);
			viewHolder.comment_user_time = (TextView) view.findViewById(R.id.comment_user_time);
			viewHolder.context_1 = (TextView) view.findViewById(R.id.context_1);
			viewHolder.article_img = (ImageView) view.findViewById(R.id.article_img);
			viewHolder.author_nickname = (TextView) view.findViewById(R.id.author_nickname);
			viewHolder.article_context = (TextView) view.findViewById(R.id.article_context);
			viewHolder.reply_img_btn = (ImageButton) view.findViewById(R.id.reply_img_btn);
			view.setTag(viewHolder);
		}
		// 设置资源
		viewHolder.comment_user_nick.setText(mListMap.get(i).get("userNickname"));
		viewHolder.comment_user_time.setText(mListMap.get(i).get("time"));
		viewHolder.context_1.setText(mListMap.get(i).get("content"));
		viewHolder.author_nickname.setText(mListMap.get(i).get("authorNickname"));
		viewHolder.article_context.setText(mListMap.get(i).get("articleRemark"));
		XutilsLoadImage.loadImage(mContext, viewHolder.comment_user_pic, mListMap.get(i).get("userImg"));
		XutilsLoadImage.loadImage(mContext, viewHolder.article_img, mListMap
				.get(i).get("articleImg"));
		// The listener is rebuilt on every bind because a recycled row would otherwise keep the
		// ids of the row it showed before. The authorId value is what gets passed on as the user
		// id.
		final String userId =  mListMap.get(i).get("authorId");
		final String articleId = mListMap.get(i).get("articleId");
		final String authorNickname = mListMap.get(i).get("authorNickname");
		final String commentMessageId = mListMap.get(i).get("commentMessageId");
		final String commentId =  mListMap.get(i).get("commentId");
		viewHolder.reply_img_btn.setOnClickListener(new replyClick(userId,articleId,authorNickname,commentId));
		return view;
	}
	
	static class ViewHolder {
		TextView comment_user_nick;
		TextView comment_user_time;
		TextView context_1;
		ImageView article_img;
		TextView author_nickname;
		TextView article_context;
		ImageView comment_user_pic;
		ImageButton reply_img_btn;
	}
	
	//回复按钮
	class replyClick implements OnClickListener {
	String myUserid = "";
	String myArticleid = "";
	String myAuthorNickname = "";
	String myCommentId = "";
			/**
			 * Captures the row's values when the row is bound, so a click acts on the row that was
			 * on screen at that bind.
			 */
			public replyClick(String userid, String articleid, String authorNickname,String commentId) {
				this.myUserid = userid;
				this.myArticleid = articleid;
				this.myAuthorNickname = authorNickname;
				this.myCommentId = commentId;
			}

		@Override
		public void onClick(View arg0) {
			CommentActivity ca = new CommentActivity();
			ca.showInputBox(myUserid, myArticleid, myAuthorNickname,
					myCommentId);
		}
	}
}
