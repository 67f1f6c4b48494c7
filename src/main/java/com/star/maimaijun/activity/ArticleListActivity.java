/*
 * Shows the articles of one folder. onCreate reads the folder's type, id and name from the intent
 * extras, then calls getArticles. That method runs request 52 on a background thread, stores the
 * body in jsonString and signals handler. On the main thread, handler rebuilds listMap from the
 * response's data array and sets a new adapter. A tap opens FolderArticleDetailsActivity with that
 * row's articleId and the folder's type.
 */
package com.star.maimaijun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.activity.H5Activity.FolderArticleDetailsActivity;
import com.star.maimaijun.activity.adapter.ArticleListAdapter;
import com.star.maimaijun.tools.Tools;
import com.vellaro.star.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件夹里的文章 (type "1" 种草, "2" 长草)，点击进入文章详情
 */
public class ArticleListActivity extends Activity {
	/**
	 * Both values come from the launching intent and are sent unchanged with the request; type is
	 * also passed on to the details page.
	 */
	String type, starDetailListId;
	ListView article_listview;
	String jsonString = "";
	List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		Bundle extras = getIntent().getExtras();
		type = extras.getString("type");
		starDetailListId = extras.getString("starDetailListId");
		((TextView) findViewById(R.id.article_folder_title)).setText(extras.getString("folderName"));
		findViewById(R.id.article_folder_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		article_listview = (ListView) findViewById(R.id.article_listview);
		article_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ArticleListActivity.this, FolderArticleDetailsActivity.class);
				// position indexes listMap, the same list the current adapter was built from.
				intent.putExtra("articleId", listMap.get(position).get("articleId"));
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		getArticles();
	}

	public void getArticles() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", Tools.getUserId(ArticleListActivity.this));
				map.put("type", type);
				map.put("starDetailListId", starDetailListId);
				// userRequest returns "" on any failure; the handler's parse then throws
				// JSONException and the shown list is not replaced.
				jsonString = new HttpRequest().userRequest(52, map);
				// The handler was created on the main thread along with the activity, so parsing
				// and view updates run there; the message's what value is not read.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONArray array = new JSONObject(jsonString).getJSONArray("data");
				listMap.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject article = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					for (String key : new String[] { "articleId", "userNickename", "articleDescript", "dateTime", "articleImg" }) {
						// getString throws if any of the five keys is missing, which ends parsing
						// at that article.
						map.put(key, article.getString(key));
					}
					listMap.add(map);
				}
				article_listview.setAdapter(new ArticleListAdapter(ArticleListActivity.this, listMap));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
