/*
 * Shows and edits the stored user profile: phone, name, and a child's age and sex, all read from
 * SpUtils preferences. initData fills read-only text views and leaves both spinners on their
 * prompt entries. The first tap on img_edit calls editDataUiChange, which swaps the text views for
 * the edit field and spinners and preselects the stored values. The next tap validates the input
 * and posts it in saveData. Only a code-200 reply writes the values back to preferences and
 * returns to display mode through saveDataUiChange, while isSave blocks a second request as long
 * as one is pending.
 */
package com.solrolin.plus.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.plus.R;
import com.solrolin.plus.api.Urls;
import com.solrolin.plus.base.BaseActivity;
import com.solrolin.plus.base.HttpCallBack;
import com.solrolin.plus.model.RoomObjectBean;
import com.solrolin.plus.util.AsyncHttpUtil;
import com.solrolin.plus.util.KeyBoardUtilPlus;
import com.solrolin.plus.util.SpUtils;
import com.solrolin.plus.util.StringUtil;
import com.solrolin.plus.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountInfomationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while the editing widgets are shown. Both UI-change methods flip it, so they must
     * alternate.
     */
    private boolean isEdit;
    /**
     * Preference values read when the screen loads or enters edit mode. ageSp is an age in years
     * derived from the stored birth value.
     */
    private String sexsSp, nameSp, cellPhoneSp, ageSp;
    private ImageView img_edit;
    private TextView cellphone,username,sex,tvage;
    private EditText edt_name;
    private Spinner sp_age,sp_sex;
    private LinearLayout arrow_12,arrow_34;
    /**
     * Filled by saveData and read again by the reply callback and saveDataUiChange, so they hold
     * exactly what was sent.
     */
    private String name,age,sex1,birth;
    /**
     * Set just before the request is posted and cleared in both callbacks. While it is true,
     * further save taps only show a toast.
     */
    private boolean isSave=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_accountinfomation;
    }

    @Override
    public void initView() {
        mTitleBar.setTitle("账户信息");
        cellphone = findViewById(R.id.cellphone);
        username = findViewById(R.id.username);
        tvage = findViewById(R.id.tv_age);
        sex = findViewById(R.id.tv_sex);
        img_edit = findViewById(R.id.img_edit);
        arrow_12 = findViewById(R.id.arrow_12);
        arrow_34 = findViewById(R.id.arrow_34);
        edt_name = findViewById(R.id.edt_name);
        sp_age = findViewById(R.id.sp_age);
        sp_sex = findViewById(R.id.sp_sex);
        img_edit.setOnClickListener(this);
        mTitleBar.setLeftImageResource(R.mipmap.iv_finish);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Installed before the watcher. setFilters replaces any filter already on the field, such
        // as a length limit from the layout.
        AccountInfomationActivity.setEditTextInputSpeChat(edt_name);
        edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the trimmed name at 10 characters: pasting 12 characters keeps the first 10
                // and puts the caret after them. The setText call re-enters this method, but the
                // text is then 10 long, so it stops.
                if (s != null) {
                    if (s.toString().trim().length() > 10) {
                        ToastUtils.showToast(AccountInfomationActivity.this,"最多可输入10个字符哦");
                        edt_name.setText(s.toString().trim().substring(0, 10));
                        edt_name.setSelection(10);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rejects any inserted chunk that contains one of the listed ASCII or full-width punctuation
     * marks. Returning an empty string drops the whole chunk, while returning null keeps the input
     * as typed, so a paste of "ab!" inserts nothing.
     */
    public static void setEditTextInputSpeChat(EditText editText) {
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";//要过滤掉的字符
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) return "";
                else return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void initData() {
        // A stored sex of "1" shows 男 and any other non-empty value shows 女. An empty age still
        // shows the 岁 suffix alone.
        cellPhoneSp=(String) SpUtils.getParam("cellphone","");
        nameSp=(String) SpUtils.getParam("userName","");
        sexsSp=(String) SpUtils.getParam("sex","");
        age=(String) SpUtils.getParam("age","");

        if(!StringUtil.isEmpty(cellPhoneSp)){
            cellphone.setText(cellPhoneSp);
        }
        if(!StringUtil.isEmpty(nameSp)){
            username.setText(nameSp);
        }
        if(!StringUtil.isEmpty(sexsSp)){
            if ("1".equals(sexsSp)){
                sex.setText("男");
            }else {
                sex.setText("女");
            }
        }
        tvage.setText(age + "岁");
        //构建适配器
        ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(AccountInfomationActivity.this, R.layout.item_accountln_age,getAgeData());
        //设置布局样式
        spAdapter.setDropDownViewResource(R.layout.accountln_spinner_dropdown_item);
        //加载适配器
        sp_age.setAdapter(spAdapter);
        // Both spinners start on their last entry, the prompt text, so an untouched spinner is
        // caught by the checks in saveData.
        sp_age.setSelection(getAgeData().size() - 1, true);

        //构建适配器
        ArrayAdapter<String> spAdapter2 = new ArrayAdapter<String>(AccountInfomationActivity.this, R.layout.item_accountln_age,getSexData());
        //设置布局样式
        spAdapter2.setDropDownViewResource(R.layout.accountln_spinner_dropdown_item);
        //加载适配器
        sp_sex.setAdapter(spAdapter2);
        sp_sex.setSelection(getSexData().size() - 1, true);
    }

    //年龄
    public List<String> getAgeData() {
        // Thirteen entries: ages 3 to 14 as strings, then the prompt. editDataUiChange matches
        // ageSp against these strings and saveData parses the selected one as an integer, so only
        // the prompt may be non-numeric.
        List<String> spinnerList = new ArrayList<>();
        spinnerList.add("3");
        spinnerList.add("4");
        spinnerList.add("5");
        spinnerList.add("6");
        spinnerList.add("7");
        spinnerList.add("8");
        spinnerList.add("9");
        spinnerList.add("10");
        spinnerList.add("11");
        spinnerList.add("12");
        spinnerList.add("13");
        spinnerList.add("14");
        spinnerList.add("请选择孩子年龄");
        return spinnerList;
    }

    //性别
    public List<String> getSexData() {
        // Index order is the stored code: index 0 is 女 for "0" and index 1 is 男 for "1".
        // editDataUiChange selects this spinner by parsing the stored sex as an index. The prompt
        // must stay last.
        List<String> spinnerList = new ArrayList<>();
        spinnerList.add("女");
        spinnerList.add("男");
        spinnerList.add("请选择孩子性别");
        return spinnerList;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_edit:
                // The first tap enters edit mode and the next tap saves. The screen returns to
                // display mode only after a 200 reply, so a failed save leaves edit mode showing.
                if (!isEdit) {
                    editDataUiChange();
                } else {
                    //保存数据
                    KeyBoardUtilPlus.hideInputMethod(this);
                    saveData();
                }
                break;
            default:
                break;
        }

    }
    private void saveData() {
        try {
            // Checks run in the order sex, age, spaces in the name, pending request. Each failure
            // shows a toast and returns before isSave is set.
            name=edt_name.getText().toString();
            age=sp_age.getSelectedItem().toString();
            sex1=sp_sex.getSelectedItem().toString();
            if (sex1.equals("男")){
                sex1="1";
            }else if (sex1.equals("女")){
                sex1="0";
            }else {
                Toast.makeText(this,"请选择性别",Toast.LENGTH_SHORT).show();
                return;
            }
            if("请选择孩子年龄".equals(age)){
                Toast.makeText(this,"请选择年龄",Toast.LENGTH_SHORT).show();
                return;
            }
            if(StringUtil.containSpace(name)){
                Toast.makeText(this,"请输入正确姓名",Toast.LENGTH_SHORT).show();
                return;
            }
            if(isSave){
                Toast.makeText(this,"保存中",Toast.LENGTH_SHORT).show();
                return;
            }
            isSave=true;
            //当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            Date date = new Date();
            String str = sdf.format(date);
            // age is numeric here because the prompt entry was rejected above.
            int age_i = Integer.parseInt(age);
            int str_i = Integer.parseInt(str);
            int birthY = str_i - age_i;
            // The birth value is the year age years back followed by "05". Age 8 gives that year
            // plus 05, six characters that editDataUiChange later reads as yyyyMM to recover 8.
            birth = birthY + "05";
            //修改
            RequestParams param=new RequestParams();
            // Sent as a JSON body, with userId taken from the stored id.
            param.setUseJsonStreamer(true);
            param.put("userId",SpUtils.getParam("id",""));
            param.put("userName",name);
            param.put("birth",birth);
            param.put("sex",sex1);
            AsyncHttpClient client = AsyncHttpUtil.getintacehttps();
            client.post(this, Urls.UPDATE_USERINFO, null, param, RequestParams.APPLICATION_JSON, new HttpCallBack<RoomObjectBean<String>>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RoomObjectBean<String> response) {
                    // Only code 200 saves the new values to preferences and returns to display
                    // mode. Codes 422 and 604 show a failure toast, any other code shows nothing,
                    // and isSave is cleared in every case.
                    if (response.getCode() == 200) {
                        Toast.makeText(AccountInfomationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        SpUtils.setParam("userName",name);
                        SpUtils.setParam("birth",birth);
                        SpUtils.setParam("age",age);
                        SpUtils.setParam("sex",sex1);
                        saveDataUiChange();
                        Log.e("lpf","请求参数");
                    }else if (response.getCode() == 422) {
                        Toast.makeText(AccountInfomationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        Log.e("lpf","请求参数");
                    }else if (response.getCode() == 604) {
                        Toast.makeText(AccountInfomationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        Log.e("lpf","请求参数");
                    }
                    isSave=false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RoomObjectBean<String> errorResponse) {
                    super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    Toast.makeText(AccountInfomationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    isSave=false;
                }
            });
        }catch (Exception e){
            // An exception in any step above is only printed; no toast is shown.
            e.printStackTrace();
        }
    }
    /**
     * Moves the caret to the end of the field. An EditText holds Editable text, which is
     * Spannable, and the cast depends on that; empty text is left alone.
     */
    private void toTextEnd(EditText editText) {
        CharSequence text = editText.getText();
        if (!TextUtils.isEmpty(text)) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    //编辑
    private void editDataUiChange() {
        // Reloads the stored values each time edit mode opens, so values saved earlier are picked
        // up.
        cellPhoneSp=(String) SpUtils.getParam("cellphone","");
        nameSp=(String) SpUtils.getParam("userName","");
        sexsSp=(String) SpUtils.getParam("sex","");
        try {
            String age = (String) SpUtils.getParam("birth","");
            if (!TextUtils.isEmpty(age)) {
                // A stored birth of exactly six characters is read as yyyyMM and turned into years:
                // a birth year 8 years back gives "8". Otherwise ageSp keeps its earlier value,
                // and parse errors are only printed.
                if (age.length() > 0 && age.length() == 6) {
                    //当前时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
                    Date date = new Date();
                    String str = sdf.format(date);
                    int str_i = Integer.parseInt(str);
                    int birth_y = Integer.parseInt(age.substring(0, 4));
                    ageSp = (str_i - birth_y)+"";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Flips isEdit, swaps each display view for its editing widget, and changes the edit icon
        // to the save icon.
        isEdit = !isEdit;
        username.setVisibility(View.GONE);
        edt_name.setVisibility(View.VISIBLE);
        edt_name.setText(username.getText());
        tvage.setVisibility(View.GONE);
        sp_age.setVisibility(View.VISIBLE);
        arrow_12.setVisibility(View.VISIBLE);
        sex.setVisibility(View.GONE);
        sp_sex.setVisibility(View.VISIBLE);
        arrow_34.setVisibility(View.VISIBLE);
        img_edit.setImageResource(R.mipmap.savechange);

        if(!TextUtils.isEmpty(nameSp)){
            edt_name.setText(nameSp);
        }
        toTextEnd(edt_name);
        if(!TextUtils.isEmpty(sexsSp)){
            // The stored sex doubles as the spinner index: "1" selects 男 at index 1 and "0"
            // selects 女 at index 0.
            sp_sex.setSelection(Integer.parseInt(sexsSp));
        }
        // Selects the matching age entry. An age outside 3 to 14 matches nothing, and the spinner
        // keeps its current selection.
        if (!TextUtils.isEmpty(ageSp)) {
            List<String> spinnerList = getAgeData();
            if (spinnerList != null && spinnerList.size() > 0) {
                for (int x = 0; x < spinnerList.size(); x++) {
                    if (spinnerList.get(x).equals(ageSp)) {
                        sp_age.setSelection(x);
                        break;
                    }
                }
            }
        }
    }

    //保存数据
    private void saveDataUiChange() {
        // Called only from a 200 reply. Shows the name, age and sex just sent as display text and
        // restores the edit icon.
        isEdit = !isEdit;
        username.setVisibility(View.VISIBLE);
        username.setText(name);
        edt_name.setVisibility(View.GONE);
        tvage.setVisibility(View.VISIBLE);
        tvage.setText(age + "岁");
        sp_age.setVisibility(View.GONE);
        arrow_12.setVisibility(View.GONE);
        sex.setVisibility(View.VISIBLE);
        if (sex1.equals("0")){
            sex.setText("女");
        }else if (sex1.equals("1")){
            sex.setText("男");
        }
        sp_sex.setVisibility(View.GONE);
        arrow_34.setVisibility(View.GONE);
        img_edit.setImageResource(R.mipmap.edit);
    }


}
