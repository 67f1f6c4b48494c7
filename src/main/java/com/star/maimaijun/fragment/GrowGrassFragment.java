/*
 * Builds a publish form of up to three stacked blocks, each with a text field, a countdown from
 * 100 characters and a picture grid, and hands the collected text and pictures to a
 * PublishNextPopupWindow. Block i appears at index i in every parallel list, under key "i+1" in
 * mapString, and in list, whose inner list ends in a null entry that the grid draws as the add
 * tile. layout_count says how many blocks are visible; initLayout and deleteLayout change
 * visibility and move data when it changes. A picture request goes through SelectPicPopupWindow
 * and CreateBmpFactory, and onActivityResult puts the result into the block stored in myNum.
 * nextStepVIsNull requires text and a picture in every visible block, saves the bitmaps to files
 * and opens the next popup, whose dismissal after a publish resets the form.
 */
package com.star.maimaijun.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.vellaro.star.R;
import com.star.maimaijun.base.MyBaseFragment;
import com.star.maimaijun.fragment.utils.CreateBmpFactory;
import com.star.maimaijun.main.HomeActivity;
import com.star.maimaijun.popuwindow.PublishNextPopupWindow;
import com.star.maimaijun.popuwindow.SelectPicPopupWindow;
import com.star.maimaijun.star.StarActivity;
import com.star.maimaijun.util.BitmapCompressUtil;
import com.star.maimaijun.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowGrassFragment extends MyBaseFragment implements
        View.OnClickListener {

    /**
     * view is the inflated root; view1 to view3 are the three block containers in display order.
     */
    View view, view1, view2, view3;
    /**
     * Number of visible blocks; initLayout, deleteLayout and nextStepVIsNull all switch on it.
     */
    public int layout_count = 1;
    Button next_step_btn;

    /**
     * These lists are parallel and indexed by block (0 to 2), filled in that order by initControl.
     */
    List<View> listV = new ArrayList<>();
    List<ImageButton> deleteIbList = new ArrayList<>();
    List<GridView> gridviewList = new ArrayList<>();
    List<ImageButton> addLayoutList = new ArrayList<>();
    /**
     * Reassigned for each block in initControl, so after setup it refers to block 3's picture
     * list.
     */
    List<Bitmap> listbit = new ArrayList<>();
    List<EditText> tvList = new ArrayList<>();
    /**
     * Block text keyed "1", "2", "3", kept current by the TextWatcher from setInputListener.
     */
    Map<String, String> mapString = new HashMap<>();
    List<TextView> tvCountList = new ArrayList<>();
    /**
     * One picture list per block; pictures go in at the front, so the null add slot stays last and
     * size() - 1 is the picture count.
     */
    List<List<Bitmap>> list = new ArrayList<>();
    List<BaseAdapter> listAdapter = new ArrayList<>();
    MyAdapter2 myadapter;
    /**
     * Static, so the separate fragment instance that MyAdapter2 creates reaches the factory built
     * for this fragment.
     */
    public static CreateBmpFactory mCreateBmpFactory;
    static Context mContext;
    /**
     * Index of the block that asked for a picture, read by onActivityResult; static, so a value
     * written through any instance is seen here.
     */
    static int myNum;
    SelectPicPopupWindow menuWindow;
    PublishNextPopupWindow publishNextPopupWindow;


    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.grwo_grass_fragment, container, false);
        mContext = getActivity();
        ViewUtils.inject(this, view);

        mCreateBmpFactory = new CreateBmpFactory(this);
        // initControl must run first: it fills the lists that initData and initLayout index into.
        initControl();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    public void initControl() {

        view1 = view.findViewById(R.id.dynamic_layout_now);
        view2 = view.findViewById(R.id.dynamic_layout_two);
        view3 = view.findViewById(R.id.dynamic_layout_three);
        next_step_btn = (Button) view.findViewById(R.id.next_step_btn);
        next_step_btn.setOnClickListener(this);

        listV.add(view1);
        listV.add(view2);
        listV.add(view3);
        // For each block: wire the buttons and text watcher, seed an empty text entry and a
        // picture list holding only the null slot, and bind a MyAdapter2 to that same list object
        // so later edits to list.get(i) show after notifyDataSetChanged.
        for (int i = 0; i < listV.size(); i++) {
            EditText textView = (EditText) listV.get(i).findViewById(R.id.publish_txt);
            ImageButton deleteImageButton = (ImageButton) listV.get(i).findViewById(R.id.dynamic_delete_item);
            final TextView tv_count = (TextView) listV.get(i).findViewById(R.id.text_count);
            GridView gridview = (GridView) listV.get(i).findViewById(R.id.dynamic_img_gv);
            ImageButton continue_add_btn = (ImageButton) listV.get(i).findViewById(R.id.continue_add_btn);
            // All three add buttons share the continue_add_btn id, so onClick handles them in one
            // case.
            continue_add_btn.setOnClickListener(this);
            deleteImageButton.setOnClickListener(new deleteLayout(i));
            setInputListener(textView, tv_count, i);
            mapString.put(i + 1 + "", "");
            listbit = new ArrayList<>();
            listbit.add(null);
            list.add(listbit);
            myadapter = new MyAdapter2(mContext, list.get(i), i);
            gridview.setAdapter(myadapter);
            listAdapter.add(myadapter);
            tvList.add(textView);
            deleteIbList.add(deleteImageButton);
            tvCountList.add(tv_count);
            gridviewList.add(gridview);
            addLayoutList.add(continue_add_btn);

        }
        initLayout();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.next_step_btn:
                Log.d("*************", "" + mapString);
                nextStepVIsNull();
                break;
            case R.id.continue_add_btn:
                // Goes from 1 to 2 or from 2 to 3; at 3 initLayout hides every add button.
                if (layout_count <= 3) {
                    layout_count++;
                    initLayout();
                }
                break;
        }
    }

    /**
     * Builds listmap, one map per visible block holding content, sort, image names and an empty
     * video, and listBitmap, one single-entry map per picture keyed "block-index"; shows a toast
     * and returns if any visible block lacks text or a picture.
     */
    public void nextStepVIsNull() {

        List<Map<String, Object>> listmap = new ArrayList<>();
        List<Map<String, Bitmap>> listBitmap = new ArrayList<>();
        switch (layout_count) {
            case 1:
                String content = mapString.get("" + 1);
                List<Bitmap> listb = list.get(0);
                // size() > 1 means at least one picture besides the null slot.
                if (!content.equals("") && listb.size() > 1) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", "" + content);
                    map.put("sort", "" + layout_count);
                    List<String> mList = new ArrayList<>();
                    // Example: with pictures [b2, b1, null], i runs 1 to 2, giving "1-1.jpg" and
                    // "1-2.jpg" and maps {"1-1": b2}, {"1-2": b1}; the null slot is never
                    // included.
                    for (int i = 1; i < listb.size(); i++) {
                        mList.add("1-" + i + ".jpg");
                        Map<String, Bitmap> pic_map = new HashMap<>();
                        pic_map.put("1-" + (i), list.get(0).get(i - 1));
                        listBitmap.add(pic_map);
                    }
                    map.put("imgs", mList);
                    map.put("video", "");
                    listmap.add(map);
                    Log.d("数据", "" + listmap);
                } else {
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            case 2:
                String content1 = mapString.get("" + 1);
                List<Bitmap> listb1 = list.get(0);
                String content2 = mapString.get("" + 2);
                List<Bitmap> listb2 = list.get(1);

                if (!content1.equals("") && listb1.size() > 1 && !content2.equals("") && listb2.size() > 1) {
                    // Same naming as case 1 for each block: block 2 with two pictures yields
                    // "2-1.jpg", "2-2.jpg" and keys "2-1", "2-2".
                    for (int i = 0; i < layout_count; i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("content", "" + mapString.get("" + (i + 1)));
                        map.put("sort", "" + (i + 1));

                        List<String> mlist = new ArrayList<>();
                        for (int j = 0; j < list.get(i).size() - 1; j++) {
                            mlist.add(i + 1 + "-" + (j + 1) + ".jpg");
                            Map<String, Bitmap> pic_map = new HashMap<>();
                            pic_map.put((i + 1) + "-" + (j + 1), list.get(i).get(j));
                            listBitmap.add(pic_map);
                        }
                        map.put("imgs", mlist);
                        map.put("video", "");
                        listmap.add(map);
                    }
                } else {
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                break;

            case 3:
                String content1_1 = mapString.get("" + 1);
                List<Bitmap> listb1_1 = list.get(0);
                String content2_2 = mapString.get("" + 2);
                List<Bitmap> listb2_2 = list.get(1);
                String content3 = mapString.get("" + 3);
                List<Bitmap> listb3 = list.get(2);
                if (!content1_1.equals("") && listb1_1.size() > 1 && !content2_2.equals("") && listb2_2.size() > 1 && !content3.equals("") && listb3.size() > 1) {
                    for (int i = 0; i < layout_count; i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("content", "" + mapString.get("" + (i + 1)));
                        map.put("sort", "" + (i + 1));

                        List<String> mlist = new ArrayList<>();
                        for (int j = 0; j < list.get(i).size() - 1; j++) {
                            mlist.add(i + 1 + "-" + (j + 1) + ".jpg");
                            Map<String, Bitmap> pic_map = new HashMap<>();
                            pic_map.put((i + 1) + "-" + (j + 1), list.get(i).get(j));
                            listBitmap.add(pic_map);
                        }
                        map.put("imgs", mlist);
                        map.put("video", "");
                        listmap.add(map);
                    }
                } else {
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
        Log.d("数据", "" + listmap);
        // The bitmaps are written to files before the popup opens, and the returned list goes to
        // it along with listmap.
        List<Map<String, String>> myListMap = FileUtil.saveBitmaps(listBitmap);
        Log.d("数据", "" + myListMap);
        publishNextPopupWindow = new PublishNextPopupWindow((Activity) mContext, listmap, myListMap);
        publishNextPopupWindow.showAtLocation(next_step_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        publishNextPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a dismissal after a publish, which leaves the static flag "true", returns
                // the form to one empty block.
                if (PublishNextPopupWindow.isPublish.equals("true")) {
                    layout_count = 1;
                    initLayout();
                    for (int i = 0; i < list.size(); i++) {
                        mapString.put((i + 1) + "", "");
                        list.get(i).clear();
                        list.get(i).add(null);
                        listAdapter.get(i).notifyDataSetChanged();
                        // setText("") also fires the watcher, which writes "" to mapString and
                        // puts 100 in the counter; the next line blanks the counter.
                        tvList.get(i).setText("");
                        tvCountList.get(i).setText("");
                    }
                    addLayoutList.get(0).setVisibility(View.VISIBLE);
                    listV.get(1).setVisibility(View.GONE);
                    listV.get(2).setVisibility(View.GONE);
                    // Cleared so a later dismissal without publishing leaves the form as it is.
                    PublishNextPopupWindow.isPublish = "false";
                }
                // The complete listener is attached inside onDismiss, so it is registered only
                // once the window has closed.
                publishNextPopupWindow.setOnCompleteListener(new PublishNextPopupWindow.OnCompleteListener() {


                    @Override
                    public void completeAction() {


                        // Opens StarActivity with the popup's type as "page", then after 200 ms
                        // asks the host, which must be a HomeActivity for the cast, to select tab
                        // 1.
                        Intent intent = new Intent(mContext, StarActivity.class);
                        intent.putExtra("page", publishNextPopupWindow.type);
                        startActivity(intent);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((HomeActivity) getActivity()).clickTabSelection(1);
                            }
                        }, 200);

                    }
                });

            }
        });
    }

    /**
     * Keeps the block's counter and its mapString entry in step with the field; index is the
     * 0-based block number.
     */
    public void setInputListener(final EditText et, final TextView tv, final int index) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                int strCount = et.getText().length();
                // Shows the characters left of 100: 30 typed gives "70".
                tv.setText((100 - strCount) + "");
                mapString.put((index + 1) + "", et.getText().toString());
            }
        });
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing parent from taking the gesture so the field can scroll its
                // own text; returning false keeps normal touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }


    /** Only the first layout_count blocks show at the start. */
    public void initData() {
        // With layout_count 1 this hides blocks 2 and 3 (indices 1 and 2).
        for (int i = layout_count; i < listV.size(); i++) {
            listV.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Moves visibility forward to match layout_count: it only shows blocks and swaps add buttons,
     * never hides a block, so deleteLayout does its own hiding; case 1 also hides block 1's delete
     * button.
     */
    public void initLayout() {
        switch (layout_count) {
            case 1:
                deleteIbList.get(0).setVisibility(View.GONE);
                addLayoutList.get(0).setVisibility(View.VISIBLE);
                break;
            case 2:
                addLayoutList.get(0).setVisibility(View.GONE);
                listV.get(1).setVisibility(View.VISIBLE);
                addLayoutList.get(1).setVisibility(View.VISIBLE);
                break;
            case 3:
                listV.get(2).setVisibility(View.VISIBLE);
                addLayoutList.get(1).setVisibility(View.GONE);
                addLayoutList.get(2).setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Stores the block index in static myNum and shows the camera/gallery chooser; the chooser is
     * built from static mContext, so this can be called on any instance.
     */
    public void addImages(ImageView addImage, int num) {
        myNum = num;
        // 实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(
                (Activity) mContext, itemsOnClick);
        menuWindow.showAtLocation(addImage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // 拍照按钮的处理
                    mCreateBmpFactory.OpenCamera();
                    menuWindow.dismiss();

                    break;
                case R.id.btn_pick_photo:
                    // 从相册中选择的处理
                    mCreateBmpFactory.OpenGallery();
                    menuWindow.dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks add nothing.
        if (resultCode == Activity.RESULT_OK) {
            String picPath = mCreateBmpFactory.getBitmapFilePath(requestCode,
                    resultCode, data, getActivity());
            Bitmap bmp = BitmapCompressUtil.getimage(picPath);
            // Inserted at 0 so the null add slot stays last and the newest picture shows first.
            list.get(myNum).add(0, bmp);
            Log.d("*****" + listbit, "" + listbit);
            listAdapter.get(myNum).notifyDataSetChanged();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always empties the last visible block: with two blocks, block 2 is cleared; with three,
     * index 2 clears block 3, and any other index copies block 3's text, counter and pictures into
     * block 2 and then clears block 3; with one block nothing happens.
     */
    class deleteLayout implements View.OnClickListener {
        int index;

        deleteLayout(int i) {
            this.index = i;

        }

        @Override
        public void onClick(View view) {
            if (layout_count != 1) {
                switch (layout_count) {
                    case 2:
                        listV.get(1).setVisibility(View.GONE);
                        addLayoutList.get(0).setVisibility(View.VISIBLE);
                        // setText fires block 2's watcher, so mapString "2" becomes ""; the
                        // counter is blanked after.
                        tvList.get(1).setText("");
                        tvCountList.get(1).setText("");
                        list.get(1).clear();
                        list.get(1).add(null);
                        listAdapter.get(1).notifyDataSetChanged();
                        break;
                    case 3:
                        if (index == 2) {
                            tvList.get(2).setText("");
                            tvCountList.get(2).setText("");
                            list.get(2).clear();
                            listV.get(2).setVisibility(View.GONE);
                            list.get(2).add(null);
                            listAdapter.get(2).notifyDataSetChanged();
                            addLayoutList.get(1).setVisibility(View.VISIBLE);
                        } else {
                            listV.get(2).setVisibility(View.GONE);
                            addLayoutList.get(1).setVisibility(View.VISIBLE);
                            // Copying text through setText runs block 2's watcher, so mapString
                            // "2" takes block 3's text.
                            tvList.get(1).setText(tvList.get(2).getText());
                            tvCountList.get(1).setText(tvCountList.get(2).getText());
                            list.get(1).clear();
                            // The copy includes block 3's trailing null, so block 2 keeps its add
                            // slot at the end.
                            for (int i = 0; i < list.get(2).size(); i++) {
                                list.get(1).add(list.get(2).get(i));
                            }
                            listAdapter.get(1).notifyDataSetChanged();
                            tvList.get(2).setText("");
                            tvCountList.get(2).setText("");
                            list.get(2).clear();
                            list.get(2).add(null);
                            listAdapter.get(2).notifyDataSetChanged();
                        }
                        break;
                }
                layout_count--;
            }
        }
    }


    /**
     * Grid adapter for one block: each bitmap becomes a thumbnail with a delete control, and the
     * final null entry becomes the add tile.
     */
    class MyAdapter2 extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        List<Bitmap> MListBit;
        ImageView addimage;
        GrowGrassFragment ggf2;
        int mNum;

        public MyAdapter2(Context context, List<Bitmap> listb, int num) {
            this.mContext = context;
            this.MListBit = listb;
            // A fresh fragment used only to call addImages, which relies on the static mContext
            // and myNum.
            this.ggf2 = new GrowGrassFragment();
            this.mNum = num;

        }

        @Override
        public int getCount() {
            return MListBit.size();
        }

        @Override
        public Object getItem(int position) {
            return MListBit.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new view on each call; convertView is not reused.
            inflater = LayoutInflater.from(mContext);
            View addView = inflater.inflate(R.layout.gv_item_add, null);
            addimage = (ImageView) addView.findViewById(R.id.add);

            // The last position is the null add slot.
            if (position == MListBit.size() - 1) {
                addimage.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // A size of 4 means three pictures plus the slot, which caps a block at
                        // three pictures.
                        if (MListBit.size() != 4) {
                            Log.d("position", "" + position);
                            ggf2.addImages(addimage, mNum);

                        }
                    }
                });
            } else {
                View picView = inflater.inflate(R.layout.gv_item_pic, null);
                final ImageView picIBtn = (ImageView) picView.findViewById(R.id.dynamic_img);

                picIBtn.setImageBitmap(MListBit.get(position));
                picView.findViewById(R.id.dynamic_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the bitmap at this position; the remove/add pair puts the same
                        // list back at mNum, and the adapter holds that list, so the notify
                        // redraws it shortened.
                        List<Bitmap> myList = list.get(mNum);
                        myList.remove(position);
                        list.remove(mNum);
                        list.add(mNum, myList);
                        listAdapter.get(mNum).notifyDataSetChanged();

                    }
                });
                addView = picView;

            }
            return addView;
        }
    }


}
