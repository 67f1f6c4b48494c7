/*
 * Password change dialog. On OK it checks the three fields on the main thread, then sends the
 * stored user id with the old and new password from a background thread. The reply is posted back
 * to the main thread, where showResult shows a toast and closes the dialog on success; cancel just
 * dismisses it.
 */
package com.star.maimaijun.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.star.maimaijun.HttpTools.HttpRequest;
import com.vellaro.star.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 修改密码：原密码、新密码、重复新密码 */
public class UpdatePassDailog extends Dialog implements View.OnClickListener {

	private final Context mContext;
	private final EditText used_pass, new_pass, ok_new_pass;

	public UpdatePassDailog(Context context) {
		super(context, R.style.YYBaseDialogStyle);
		mContext = context;
		setContentView(R.layout.update_pass_dialog);
		used_pass = (EditText) findViewById(R.id.used_pass);
		new_pass = (EditText) findViewById(R.id.new_pass);
		ok_new_pass = (EditText) findViewById(R.id.ok_new_pass);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			dismiss();
			return;
		}
		final String usedPass = used_pass.getText().toString().trim();
		final String newPass = new_pass.getText().toString().trim();
		// All fields are trimmed, and the checks run in order, stopping at the first failure. The
		// confirmation field has no empty check of its own, because the mismatch check catches it.
		if (usedPass.equals("") || newPass.equals("")) {
			Toast.makeText(mContext, "请填写密码！", Toast.LENGTH_LONG).show();
		} else if (newPass.length() < 6 || newPass.length() > 14) {
			Toast.makeText(mContext, "请输入正确格式密码", Toast.LENGTH_LONG).show();
		} else if (!newPass.equals(ok_new_pass.getText().toString().trim())) {
			Toast.makeText(mContext, "两次密码不一致，请重新输入！", Toast.LENGTH_LONG).show();
		} else {
			// The request runs off the main thread, and the handler brings the answer back to the
			// main looper, where the toast and dismiss run.
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", Tools.getUserId(mContext));
					map.put("oldPass", usedPass);
					map.put("userPass", newPass);
					final String jsonString = new HttpRequest().userRequest(53, map);
					handler.post(new Runnable() {
						public void run() {
							showResult(jsonString);
						}
					});
				}
			}).start();
		}
	}

	private void showResult(String jsonString) {
		try {
			JSONObject jo = new JSONObject(jsonString);
			// Succeeds only when "success" reads "true"; otherwise the server's "message" is
			// shown. A reply that does not parse or lacks these fields gives the generic failure
			// toast.
			if (jo.getString("success").equals("true")) {
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
				dismiss();
			} else {
				Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			Toast.makeText(mContext, "修改失败", Toast.LENGTH_LONG).show();
		}
	}
}
