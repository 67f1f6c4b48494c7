/*
 * Lets a user type feedback, attach up to three pictures and submit them. listbit holds the chosen
 * bitmaps plus a trailing null placeholder, which FeedbackAdapter draws as the add tile. Pictures
 * chosen through SelectPicPopupWindow and CreateBmpFactory come back in onActivityResult and are
 * inserted at the front. On submit, each picture is numbered, saved with FileUtil.saveBitmaps and
 * sent with the text on a background thread. The handler then parses the reply and, on success,
 * clears the text and the pictures.
 */
package com.star.maimaijun.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.HttpTools.HttpRequest;
import com.star.maimaijun.fragment.utils.CreateBmpFactory;
import com.star.maimaijun.popuwindow.SelectPicPopupWindow;
import com.star.maimaijun.tools.Tools;
import com.star.maimaijun.util.BitmapCompressUtil;
import com.star.maimaijun.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面
 * 
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	// 返回按钮
	ImageButton feedback_return;

	// 意见反馈提交按钮
	Button feed_commit_btn;

	// 意见反馈内容
	EditText feedback_txt;
	
	// 展示图片
	GridView feedback_gv;

	// 已选图片，最后一项为添加按钮占位
	List<Bitmap> listbit = new ArrayList<Bitmap>();

	// 图片名称列表
	List<String> list = new ArrayList<String>();

	// 批量图片上传用
	List<Map<String, Bitmap>> listBitmap = new ArrayList<Map<String, Bitmap>>();

	// 增加图片
	ImageView addimage;

	// 批量图片上传适配器
	FeedbackAdapter feedbackAdapter;

	// 接口返回数据
	String jsonString = "";

	/**
	 * Created in onCreate with this activity, and later used by the popup buttons to open the
	 * camera or gallery and by onActivityResult to resolve the returned file path.
	 */
	public static CreateBmpFactory mCreateBmpFactory;

	/** 自定义对话框 **/
	SelectPicPopupWindow menuWindow; // 自定义的图片选择弹出框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mCreateBmpFactory = new CreateBmpFactory(FeedbackActivity.this);
		initControl();
	}

	// 控件初始化
	public void initControl() {
		feedback_return = (ImageButton) findViewById(R.id.feedback_return);
		feed_commit_btn = (Button) findViewById(R.id.feed_commit_btn);
		feedback_txt = (EditText) findViewById(R.id.feedback_txt);
		feedback_gv = (GridView) findViewById(R.id.feedback_gv);

		// The placeholder must exist before the adapter is attached, so the grid always has at
		// least one item and its last position is the add tile.
		listbit.add(null);
		feedbackAdapter = new FeedbackAdapter(this, listbit);
		feedback_gv.setAdapter(feedbackAdapter);

		feedback_return.setOnClickListener(this);
		feed_commit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 意见反馈页面返回按钮
		case R.id.feedback_return:
			finish();
			break;

		// 提交意见反馈
		case R.id.feed_commit_btn:
			String feedback = feedback_txt.getText().toString().trim();
			if (feedback.equals("")) {
				Toast.makeText(FeedbackActivity.this, "请输入您的意见反馈在提交",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				String imageName = "";
				// 只上传本次所选图片
				list.clear();
				listBitmap.clear();
				// The bound stops one short of the end so the null placeholder is skipped. For
				// example, with [b2, b1, null], j runs over 0 and 1, which gives imageName
				// "1.jpg,2.jpg," and listBitmap [{"1":b2}, {"2":b1}]. Because new pictures go to
				// the front, 1.jpg is the most recent one.
				for (int j = 0; j < listbit.size() - 1; j++) {
					list.add(j + 1 + ".jpg" + ",");
					Map<String, Bitmap> pic_map = new HashMap<String, Bitmap>();
					pic_map.put(j + 1 + "", listbit.get(j));
					listBitmap.add(pic_map);
					imageName = imageName + (j + 1) + ".jpg" + ",";
				}

				List<Map<String, String>> myListMap = FileUtil
						.saveBitmaps(listBitmap);
				// 图片名称字符串
				if (imageName.length() > 0) {
					imageName = imageName.substring(0, imageName.length() - 1);
				}
				// 调用提交意见反馈接口
				commitFeedBack(feedback, imageName, myListMap);
			}
			break;

		default:
			break;
		}
	}

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				try {
					JSONObject object = new JSONObject(jsonString);
					// Success is read as the string "true" under the "success" key.
					if (object.getString("success").equals("true")) {
						Toast.makeText(FeedbackActivity.this,
								"意见反馈成功，我们会尽快处理。", Toast.LENGTH_SHORT).show();

						// 清空输入框内容
						feedback_txt.setText("");
						// 清空图片
						listbit.clear();
						// Re-adding the null after clearing brings the add tile back as the only
						// grid item.
						listbit.add(null);
						feedbackAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(FeedbackActivity.this,
								"意见反馈功能正常维护中,暂时无法提交反馈~",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that does not parse gives no toast; the text and pictures are left
					// in place.
					e.printStackTrace();
				}
				break;

			}
		}

	};

	// 调用提交意见反馈接口
	public void commitFeedBack(final String content, final String imageName,
			final List<Map<String, String>> listmap) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpRequest request = new HttpRequest();
				// 参数
				Map<String, Object> map = new HashMap<String, Object>();
				// 未登录时用户id为0
				String userid = Tools.getUserId(FeedbackActivity.this);
				if ("".equals(userid)) {
					userid = "0";
				}
				map.put("userId", "" + userid);
				map.put("content", "" + content);
				map.put("imgs", "" + imageName);
				// The map mixes String values with the list of saved files, which is why it is
				// typed Map<String, Object>.
				map.put("file", listmap);
				try {
					// If encoding fails, jsonString keeps its earlier value, and message 1 is
					// still sent, so the handler parses whatever that value is.
					jsonString = request.commitFeedback(map);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.d("提交意见反馈", jsonString + "");

				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 批量图片适配器
	 * 
	 */
	public class FeedbackAdapter extends BaseAdapter {

		/**
		 * Holds the same list object as the activity's listbit, so removals here change what a
		 * later submit sends.
		 */
		Context mContext;
		List<Bitmap> mListBit;
		LayoutInflater inflater;

		public FeedbackAdapter(Context context, List<Bitmap> listbit) {
			super();
			this.mContext = context;
			this.mListBit = listbit;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mListBit.size();
		}

		public Object getItem(int i) {
			return mListBit.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * A new item view is inflated on every call instead of reusing the recycled view. The
		 * position each listener captures is therefore the one from the most recent redraw.
		 */
		public View getView(final int position, View view, ViewGroup viewGroup) {

			// 如果position等于最后一个item（最后一个为添加按钮）
			if (position == this.mListBit.size() - 1) {

				view = inflater.inflate(R.layout.gv_item_add, null);
				addimage = (ImageView) view.findViewById(R.id.add);

				addimage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						// A size of 4 means three pictures plus the placeholder, so the click is
						// ignored at the limit.
						if (mListBit.size() != 4) {
							addImage();
						}

					}
				});

				// At three pictures the add icon is hidden, so the limit is both shown and
				// enforced.
				if (mListBit.size() == 4) {
					addimage.setVisibility(View.GONE);
				} else {
					addimage.setVisibility(View.VISIBLE);
				}
			} else {
				view = inflater.inflate(R.layout.gv_item_pic, null);

				ImageView picIBtn = (ImageView) view
						.findViewById(R.id.dynamic_img);
				picIBtn.setImageBitmap(mListBit.get(position));
				picIBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								FeedbackActivity.this);
						builder.setTitle("查看大图");

						View view = inflater.inflate(R.layout.dlg_view, null);
						ImageView iv = (ImageView) view
								.findViewById(R.id.bigPic);
						// The dialog shows the same bitmap the tile shows, only in the larger
						// dlg_view layout.
						iv.setImageBitmap(mListBit.get(position));

						builder.setView(view);
						builder.setNegativeButton("返回", null);
						builder.show();
					}
				});
				view.findViewById(R.id.dynamic_delete).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Removing by the captured position and then notifying rebuilds
								// every tile, so later deletes use updated positions and the
								// placeholder stays last.
								mListBit.remove(position);
								feedbackAdapter.notifyDataSetChanged();
							}
						});
			}

			return view;

		}
		
		

	}

	// 拍照或从相册选择图片
	public void addImage() {
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(FeedbackActivity.this,
				itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(addimage, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置布局显示的位置
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Each popup button starts a camera or gallery request through mCreateBmpFactory and
		// closes the popup; the picture arrives later in onActivityResult.
		public void onClick(View v) {
			switch (v.getId()) {

			// 拍照
			case R.id.btn_take_photo:
				mCreateBmpFactory.OpenCamera();
				menuWindow.dismiss();
				break;

			// 从相册中选取
			case R.id.btn_pick_photo:
				mCreateBmpFactory.OpenGallery();
				menuWindow.dismiss();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed pick leaves listbit unchanged.
		if (resultCode == Activity.RESULT_OK) {
			String picPath = mCreateBmpFactory.getBitmapFilePath(requestCode,
					resultCode, data, FeedbackActivity.this);

			Bitmap bmp = BitmapCompressUtil.getimage(picPath);
			// Inserting at index 0 keeps the null placeholder last. For example, [null] becomes
			// [bmp, null], and the grid then shows one picture and the add tile.
			listbit.add(0, bmp);
			feedbackAdapter.notifyDataSetChanged();

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
