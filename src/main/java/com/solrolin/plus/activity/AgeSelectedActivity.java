/*
 * Shows a fixed set of eleven age choices as tappable items in a flow layout, keeps track of one
 * chosen age and then opens InputNameActivity. initData fills two lists that line up by index and
 * inflates one item per label. It then listens for taps: a tap highlights that item, gives the
 * confirm button its enabled look, writes the mapped age under "login_age" in shared preferences
 * and sets selectedAge. Confirm moves on only when selectedAge is not 0, a tap outside the content
 * clears the choice, and skip writes 0 to "login_age" so the next screen treats the age as not
 * given.
 */
package com.solrolin.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.utils.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.solrolin.plus.R;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.util.SharePreferenceUtil;
import com.solrolin.plus.util.ToastUtils;
import com.solrolin.plus.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于注册时宝贝年龄的选择
 */

public class AgeSelectedActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Button btn_confirm;//下一步按钮
    private TextView tv_ignore;//跳过
    private FlowLayout flow_layout;//流式布局
    private RelativeLayout llyt_content;//非内容区域的点击
    private LinearLayout llyt_content_new;

    /*存放选择和年龄的数据*/
    private List<String> options;
    /**
     * Ages that line up with options by index; the two open-ended labels map to 3 and 13, which
     * leaves 0 free to mean no choice.
     */
    private List<Integer> optionAge;
    /**
     * 0 means nothing is picked; it is set from optionAge on a tap, reset by a tap outside the
     * content and checked by the confirm button.
     */
    private int selectedAge = 0;

    @Override
    public int intiLayout() {
        return Tools.isPad(this) ? R.layout.activity_selected_age_land : R.layout.activity_selected_age;
    }

    @Override
    public void initView() {
        flow_layout = findViewById(R.id.flow_layout);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_ignore = findViewById(R.id.tv_ignore);
        llyt_content = findViewById(R.id.llyt_content);

        btn_confirm.setOnClickListener(this);
        tv_ignore.setOnClickListener(this);
        llyt_content.setOnClickListener(this);

        //pad端设置大小
        if (Tools.isPad(this)) {
            llyt_content_new = findViewById(R.id.llyt_content_new);
            // On tablets the content panel is sized to 72.4% of the screen width and 71% of its
            // height, and setView spaces its items with the same 0.724 factor. The cast only holds
            // if the panel's parent in the tablet layout is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llyt_content_new.getLayoutParams();
            layoutParams.width = (int) (ScreenScale.getScreenWidth() * 0.724);
            layoutParams.height = (int) (ScreenScale.getScreenHeight() * 0.71);
            llyt_content_new.setLayoutParams(layoutParams);
        }

        // The light status bar flag needs API 23, hence the version check; content is also laid
        // out beneath the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void initData() {
        context = this;
        // setData must run before setView, because setView builds one item per entry in options.
        setData();
        setView();

        flow_layout.setOnItemClickClick(new FlowLayout.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // Every item is reset to the default colour first so only the tapped one stays
                // highlighted. position indexes both the children and optionAge because setView
                // added one child per option, in order.
                for(int i =0;i<flow_layout.getChildCount();i++){
                    TextView textView = flow_layout.getChildAt(i).findViewById(R.id.tv_age);
                    textView.setTextColor(getColor(R.color.color_333333));
                }
                TextView textView = flow_layout.getChildAt(position).findViewById(R.id.tv_age);
                textView.setTextColor(getColor(R.color.color_fc6054));
                btn_confirm.setTextColor(getColor(R.color.white));
                btn_confirm.setBackground(getDrawable(R.drawable.bg_register_selected));

                // Stored so InputNameActivity can read the age after this screen.
                SharePreferenceUtil.putInt(context, "login_age", optionAge.get(position));
                selectedAge = optionAge.get(position);
            }
        });
    }

    private void setData() {
        options = new ArrayList<>();
        optionAge = new ArrayList<>();

        options.add("4岁以下");
        options.add("4岁");
        options.add("5岁");
        options.add("6岁");
        options.add("7岁");
        options.add("8岁");
        options.add("9岁");
        options.add("10岁");
        options.add("11岁");
        options.add("12岁");
        options.add("12岁以上");

        // Entry i here matches entry i of options, so keep both lists the same length and order.
        optionAge.add(3);
        optionAge.add(4);
        optionAge.add(5);
        optionAge.add(6);
        optionAge.add(7);
        optionAge.add(8);
        optionAge.add(9);
        optionAge.add(10);
        optionAge.add(11);
        optionAge.add(12);
        optionAge.add(13);
    }

    private void setView() {
        // Items are laid out three to a row at a fixed 90x40 dp. The first item of each row (m % 3
        // == 0) gets no left margin, and the others get half of the width left over. For example,
        // on a phone 360 px wide at density 1, (360 - 50 - 3*90) / 2 = 20 px between items.
        for (int m = 0; m < options.size(); m++) {
            TextView option = (TextView) View.inflate(context, R.layout.item_flowlayout, null);
            ViewGroup.MarginLayoutParams lp;
            //动态设置流式布局的item的外边距
            if (Tools.isPad(context)) {
                //item宽度和item的间距
                int width = ((int) (ScreenScale.getScreenWidth() * 0.724) - KeyBoardUtil.dp2px(context, 80)
                        - KeyBoardUtil.dp2px(context, 90) * 3) / 2;
                //屏幕宽度 - 左右两边的内边距 - 一个item的宽度 * 3
                lp = new ViewGroup.MarginLayoutParams(KeyBoardUtil.dp2px(context, 90), KeyBoardUtil.dp2px(context, 40));
                // On tablets the leftover width is taken from the panel width (0.724 of the
                // screen) minus 80 dp, which matches the panel size set in initView.
                if (m % 3 == 0) {
                    lp.leftMargin = KeyBoardUtil.dp2px(context, 0);
                } else {
                    lp.leftMargin = width;
                }
            } else {
                //item宽度和item的间距
                int width = (ScreenScale.getScreenWidth() - KeyBoardUtil.dp2px(context, 50)
                        - KeyBoardUtil.dp2px(context, 90) * 3) / 2;
                //屏幕宽度 - 左右两边的内边距 - 一个item的宽度 * 3
                lp = new ViewGroup.MarginLayoutParams(KeyBoardUtil.dp2px(context, 90), KeyBoardUtil.dp2px(context, 40));
                if (m % 3 == 0) {
                    lp.leftMargin = KeyBoardUtil.dp2px(context, 0);
                } else {
                    lp.leftMargin = width;
                }
            }
            lp.topMargin = KeyBoardUtil.dp2px(context, 10);
            lp.bottomMargin = KeyBoardUtil.dp2px(context, 10);

            option.setText(options.get(m));
            // Child order follows the order of options, which the tap handler depends on.
            flow_layout.addView(option, lp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm://下一步
                // A 0 means no item is selected, either because none was tapped or because an
                // outside tap cleared it.
                if (selectedAge == 0) {
                    ToastUtils.showToast(context, "请选择宝贝年龄");
                } else {
                    startActivity(new Intent(context, InputNameActivity.class));
                }
                break;

            case R.id.llyt_content://非内容区域的点击
                //取消选中的状态
                for(int i =0;i<flow_layout.getChildCount();i++){
                    TextView textView = flow_layout.getChildAt(i).findViewById(R.id.tv_age);
                    textView.setTextColor(getColor(R.color.color_333333));
                }
                // Clears the flow layout's own selection as well as the colours and the age, so
                // the confirm button goes back to its disabled look.
                flow_layout.cancelAllSelected();
                btn_confirm.setTextColor(getColor(R.color.color_cccccc));
                btn_confirm.setBackground(getDrawable(R.drawable.bg_register_unselected));
                selectedAge = 0;
                break;

            case R.id.tv_ignore://跳过
                // A 0 here tells InputNameActivity that no age was given, which makes its skip
                // button call login instead of saveData.
                SharePreferenceUtil.putInt(context, "login_age", 0);
                startActivity(new Intent(context, InputNameActivity.class));
                break;
        }
    }
}
