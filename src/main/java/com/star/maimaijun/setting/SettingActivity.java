/*
 * Shows the settings screen: it inflates the layout, registers itself with the application's
 * activity collection, shows the current cache size, and routes every row and button click through
 * the single onClick switch below. The account, about, feedback and exit rows start other
 * activities, while the clear-cache row first asks for confirmation in a dialog and then reads the
 * cache size again. onResume and onPause bracket each visit for the analytics agent, using the
 * class's full name as the page name so start and end match.
 */
package com.star.maimaijun.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaro.star.R;
import com.star.maimaijun.application.MyApplication;
import com.star.maimaijun.fragment.person_Fragment.AboutPrepActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 *
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    // 返回上一级Activity
    protected ImageView common_back_btn;

    protected LinearLayout ll_account_number_safety;// 账号与安全
    protected LinearLayout ll_about_prep;// 关于我们
    protected LinearLayout ll_bestowal_grade;// 给我们评分
    protected LinearLayout ll_eliminate_cache;// 清除缓存

    protected LinearLayout feedback;// 意见反馈

    /**
     * Written in onCreate and again after a confirmed clear, so it shows the last computed size,
     * not a live value.
     */
    protected TextView tv_cache;// 缓存

    Button iv_exit;// 退出登录

    DataCleanManager dataCleanManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        MyApplication application = MyApplication.getInstance();
        // 将activity添加到活动集合里
        application.addActivity(this);
        // These lookups depend on setContentView having run first; without it findViewById returns
        // null and the listener registrations below would throw.
        common_back_btn = (ImageView) findViewById(R.id.common_back_btn);
        ll_account_number_safety = (LinearLayout) findViewById(R.id.ll_account_number_safety);
        ll_about_prep = (LinearLayout) findViewById(R.id.ll_about_prep);
        ll_bestowal_grade = (LinearLayout) findViewById(R.id.ll_bestowal_grade);
        ll_eliminate_cache = (LinearLayout) findViewById(R.id.ll_eliminate_cache);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        iv_exit = (Button) findViewById(R.id.iv_exit);
        feedback = (LinearLayout) findViewById(R.id.feedback);
        // getTotalCacheSize is declared to throw, so a failure only leaves the label with its
        // layout text while the rest of setup continues.
        try {
            tv_cache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every registered view shares this activity as its listener, and onClick tells them apart
        // by view id.
        feedback.setOnClickListener(this);
        common_back_btn.setOnClickListener(this);
        ll_account_number_safety.setOnClickListener(this);
        ll_about_prep.setOnClickListener(this);
        ll_bestowal_grade.setOnClickListener(this);
        ll_eliminate_cache.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported here and page start in onResume, so each foreground interval is
        // counted as one page view.
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed match no case, and the click does nothing.
        switch (view.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.feedback:
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_account_number_safety:
                Intent intent1 = new Intent(this, NumberSafetyActivity.class);
                startActivity(intent1);
                MobclickAgent.onEvent(this, "账号与安全");
                break;
            case R.id.ll_about_prep:
                startActivity(new Intent(this, AboutPrepActivity.class));
                MobclickAgent.onEvent(this, "关于我们");
                break;
            // The rating row only records an analytics event and opens no screen.
            case R.id.ll_bestowal_grade:
                MobclickAgent.onEvent(this, "给我们评分");
                break;
            case R.id.ll_eliminate_cache:
                // 弹出提示框，点击确定按钮后执行清除缓存操作
                final AlertDialog.Builder ad = new AlertDialog.Builder(this);
                // show() does not block, so the event logged after the dialog is recorded when it
                // appears, whether or not the user confirms.
                ad.setTitle("确定清除账号及所有缓存吗？").setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 清除缓存并刷新缓存大小显示
                                DataCleanManager.clearAllCache(SettingActivity.this);
                                try {
                                    tv_cache.setText(DataCleanManager
                                            .getTotalCacheSize(SettingActivity.this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(SettingActivity.this, "已清理", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    // An empty listener still gives the dialog a return button, which simply
                    // dismisses it.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                MobclickAgent.onEvent(this, "清除缓存");
                break;
            case R.id.iv_exit:
                // 跳转到退出页面
                startActivity(new Intent(this, ExitActivity.class));
                MobclickAgent.onEvent(this, "退出");
                break;
        }
    }
}
