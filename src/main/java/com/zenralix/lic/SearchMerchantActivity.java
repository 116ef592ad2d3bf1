/*
 * Lets the user type or pick a search keyword for either the auction page or the nearby-merchant
 * page, chosen by the "TYPE" extra, and records each search in a history kept through DaoImpl.
 * History uses category 3 for "AUCTION" and category 1 otherwise; initHistory loads it, and
 * clearHistory reloads it after deleting. Pressing Enter and tapping a history entry follow the
 * same path. For auction, the key is stored in the static AuctionActivity.nameKey. For merchant,
 * it is broadcast with action "active_near_merchant". Either way the activity then finishes. The
 * flag field, "MERCHANT" or "PRODUCT", is switched by the popup from showPopUp and is read only
 * when the merchant broadcast is built.
 */
package com.zenralix.lic;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.SearchHistoryAdapter;
import com.zenralix.db.dao.impl.DaoImpl;
import com.zenralix.db.model.SearchHistoryModel;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.List;

/**
 * 搜索页
 *
 */
public class SearchMerchantActivity extends BaseActivity {

    @AbIocView(id = R.id.et_key)
    private EditText et_key;

    @AbIocView(id = R.id.lv_search_history)
    private ListViewForScrollView lv_search_history;

    @AbIocView(id = R.id.ll_search_history)
    private LinearLayout ll_search_history;

    @AbIocView(click = "onClick", id = R.id.iv_del)
    private ImageView iv_del;

    @AbIocView(click = "onClick", id = R.id.tv_cancel)
    private TextView tv_cancel;

    @AbIocView(click = "onClick", id = R.id.tv_clear_history)
    private TextView tv_clear_history;

    @AbIocView(click = "onClick", id = R.id.ll_category_merchant)
    private LinearLayout ll_category_merchant;

    @AbIocView(id = R.id.tv_name)
    private TextView tv_name;

    /**
     * Created only when history exists; it wraps searchHistoryModels, so list positions and list
     * indexes match.
     */
    private SearchHistoryAdapter searchHistoryAdapter = null;

    /**
     * Filled by initHistory and read by the item click listener by position, so it must stay the
     * same list the adapter shows.
     */
    private List<SearchHistoryModel> searchHistoryModels = null;

    /**
     * Replaced with a new instance on every showPopUp call; the two choice listeners dismiss
     * whichever popup this field holds when they run.
     */
    private PopupWindow popupWindow;

    // 搜索key
    private String key = "";

    // 商户/商品类别区分标识
    private String flag = "MERCHANT";

    // 页面跳转类别
    private String type = "";

    /**
     * Both extras are read before init and initHistory, because those methods branch on type and
     * init prefills the box with key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().add(this);
        setContentView(R.layout.activity_search_merchant);
        type = getIntent().getStringExtra("TYPE");
        key = getIntent().getStringExtra("KEY");

        init();
        initHistory();

        // 弹出输入键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Bound through the click attribute of the AbIocView annotations on the four clickable views.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.iv_del:
                et_key.setText("");
                break;

            case R.id.tv_clear_history:
                clearHistory();
                break;

            case R.id.ll_category_merchant:
                showPopUp(ll_category_merchant);
                break;
        }
    }

    // 初始化控件
    private void init() {

        // The category selector appears only when StringUtil.isEmail(type) is false and type is
        // "MERCHANT"; for "AUCTION" it stays hidden, so flag keeps its default "MERCHANT".
        if (!StringUtil.isEmail(type) && type.equals("MERCHANT")) {
            ll_category_merchant.setVisibility(View.VISIBLE);
        } else {
            ll_category_merchant.setVisibility(View.GONE);
        }

        // The delete icon starts hidden, and the focus listener shows it on any focus change,
        // gained or lost; nothing here hides it again.
        iv_del.setVisibility(View.GONE);
        et_key.setText(key);

        et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                iv_del.setVisibility(View.VISIBLE);
            }
        });

        et_key.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search; the matching key-up and all other
                // keys fall through to return false, so the event continues normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchMerchantActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    key = et_key.getText().toString();
                    // An empty key shows a toast and returns before anything is saved or sent,
                    // leaving the activity open for another try.
                    if (StringUtil.isEmpty(key)) {
                        showToast("请输入商品名称！");
                        return false;
                    }

                    // 拍卖页
                    if (type.equals("AUCTION")) {
                        // The key reaches the auction page through a static field rather than an
                        // intent; the history entry is tagged 3 both in the model and in the call.
                        AuctionActivity.nameKey = key;
                        DaoImpl.addSearchHistory(SearchMerchantActivity.this, new SearchHistoryModel(key,
                                3), 3);

                        // 周边页
                    } else if (type.equals("MERCHANT")) {
                        DaoImpl.addSearchHistory(SearchMerchantActivity.this, new SearchHistoryModel(key,
                                1), 1);
                        // The broadcast carries the key and the popup choice, for example KEY
                        // "tea" with FLAG "PRODUCT" after the user picked 商品.
                        sendBroadcast(new Intent("active_near_merchant")
                                .putExtra("KEY", key).putExtra("FLAG", flag));
                    }
                    // Any non-empty key ends the activity; a type other than "AUCTION" or
                    // "MERCHANT" saves and sends nothing before finishing.
                    finish();
                }
                return false;
            }
        });
    }

    // 初始化历史记录
    private void initHistory() {

        // Any type other than "AUCTION" reads category 1, the same split used by clearHistory.
        if (type.equals("AUCTION")) {
            searchHistoryModels = DaoImpl.getSearchHistory(this, 3);
        } else {
            searchHistoryModels = DaoImpl.getSearchHistory(this, 1);
        }

        // A null or empty result hides the whole history section and sets no adapter or click
        // listener.
        if (searchHistoryModels != null && searchHistoryModels.size() > 0) {
            searchHistoryAdapter = new SearchHistoryAdapter(SearchMerchantActivity.this, searchHistoryModels);
            lv_search_history.setAdapter(searchHistoryAdapter);

            lv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list the adapter was built from, so the tapped
                    // row's key is used.
                    key = searchHistoryModels.get(position).getKey();

                    // Repeats the Enter path, so a history tap moves the entry through the same
                    // save, hand-off and finish steps.
                    if (type.equals("AUCTION")) {
                        AuctionActivity.nameKey = key;
                        DaoImpl.addSearchHistory(SearchMerchantActivity.this, new SearchHistoryModel(key,
                                3), 3);

                    } else if (type.equals("MERCHANT")) {
                        DaoImpl.addSearchHistory(SearchMerchantActivity.this, new SearchHistoryModel(key,
                                1), 1);
                        sendBroadcast(new Intent("active_near_merchant")
                                .putExtra("KEY", key).putExtra("FLAG", flag));
                    }
                    finish();
                }
            });

        } else {
            ll_search_history.setVisibility(View.GONE);
        }

    }

    // 清除历史记录
    private void clearHistory() {
        if (type.equals("AUCTION")) {
            DaoImpl.deleteAllSearchHistory(this, 3);
        } else {
            DaoImpl.deleteAllSearchHistory(this, 1);
        }
        // Reloading after the delete makes the list match the store, which normally hides the
        // section.
        initHistory();
    }

    /**
     * Builds a fresh popup on each call and places it just under the anchor view passed in.
     */
    private void showPopUp(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_merchant_catgory, null);
        // An alpha of 220 out of 255 leaves the popup background slightly see-through.
        view.getBackground().setAlpha(220);

        TextView tv_merchant = (TextView) view.findViewById(R.id.tv_merchant);
        TextView tv_commodity = (TextView) view.findViewById(R.id.tv_commodity);

        tv_merchant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flag = "MERCHANT";
                tv_name.setText("商户");
                popupWindow.dismiss();
            }
        });

        tv_commodity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                flag = "PRODUCT";
                tv_name.setText("商品");
                popupWindow.dismiss();
            }
        });

        // Together, focusable, outside-touchable and a non-null background let a tap outside the
        // popup close it without choosing.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int location[] = new int[2];
        v.getLocationInWindow(location);
        // This second call overwrites the array, so the screen coordinates are what the placement
        // uses.
        v.getLocationOnScreen(location);
        // For an anchor at screen (40, 100) that is 200 wide and 60 high, the popup goes to x 40 +
        // 50 = 90, y 100 + 60 = 160.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 4, location[1] + v.getHeight());

    }

    /**
     * 输入框外点击关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when ViewUtil.isShouldHideInput says so, and the
        // event is then still passed on through super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ViewUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 不可缺少，否则所有的组件都不会有触摸事件了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

}
