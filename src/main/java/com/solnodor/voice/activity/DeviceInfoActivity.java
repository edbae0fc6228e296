/*
 * Displays details of one device, passed in as a parcelable DeviceBean under the "device_bean"
 * extra that actionStart writes and parseIntent reads. onCreate reads the bean, then finds the
 * views and sizes the image header. It then builds five title/value rows and binds them to the
 * ListView through a SimpleAdapter. That order matters, because initData reads both the bean and
 * the views.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.custom.RoundImageView;
import com.solnodor.voice.utils.ScreenUtils;
import com.solnodor.voice.utils.SystemUtils;
import com.solnodor.voice.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoActivity extends TitleActivity {

    private Intent mIntent;
    private List<Map<String,String>> mDeviceData;
    private DeviceBean mCurrDeviceBean;

    // Views
    private View mDeviceImgLayout;
    private ListView mDetailListView;
    private TextView mDetailName;
    private RoundImageView mDetailImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        mTitleName.setText(R.string.device_info);
        parseIntent();
        initView();
        initData();
    }



    private void initView(){
        mDeviceImgLayout = findViewById(R.id.device_img_layout);
        mDetailListView = findViewById(R.id.device_detail_list);
        mDetailName = findViewById(R.id.device_name);
        mDetailImg = findViewById(R.id.device_img);
        mDetailImg.setImageResource(R.mipmap.pic_light_001);

        // The width is MATCH_PARENT. The height is two fifths of the screen, dividing first: 1920 /
        // 5 = 384, 384 * 2 = 768.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , ScreenUtils.getScreenHeight(this)/5*2);

        // Integer division drops the remainder first, so a 1921-pixel screen still gets 1921 / 5 =
        // 384, then 384 * 2 = 768.
        mDeviceImgLayout.setLayoutParams(layoutParams);

    }

    private void initData(){
        mDeviceData = new ArrayList<>();
        // Each row is an anonymous HashMap subclass filled in its instance initializer. Its
        // "title" and "value" keys must match the from array given to the SimpleAdapter.
        mDeviceData.add(new HashMap<String,String>(){{
            put("title","设备型号");
            put("value",mCurrDeviceBean.getDeviceModel());
        }});
        mDeviceData.add(new HashMap<String,String>(){{
            put("title","系统版本");
            put("value",mCurrDeviceBean.getDeviceSystem());
        }});
        mDeviceData.add(new HashMap<String,String>(){{
            put("title","设备软件版本");
            put("value",mCurrDeviceBean.getDeviceSoftware());
        }});
        mDeviceData.add(new HashMap<String,String>(){{
            put("title","手机软件版本");
            // This row shows the phone app's own version from SystemUtils, not a field of the
            // bean.
            put("value",SystemUtils.getAppVersionName(DeviceInfoActivity.this));
        }});

        mDeviceData.add(new HashMap<String,String>(){{
            put("title","设备序列号");
            put("value",mCurrDeviceBean.getDeviceSn());
        }});


        mDetailName.setText(mCurrDeviceBean.getDeviceName());

        mDetailListView.setAdapter(new SimpleAdapter(this,mDeviceData,R.layout.device_info_item
        , new String[]{"title","value"},new int[]{R.id.device_key,R.id.device_value}));

        // Runs after setAdapter, so the list's rows already exist when its height is set from
        // them.
        ViewUtils.setListViewHeightBasedOnChildren(mDetailListView);
    }

    private void parseIntent(){
        mIntent = getIntent();
        // Must run before initData, which reads mCurrDeviceBean for the name and four of the five
        // rows.
        mCurrDeviceBean = mIntent.getParcelableExtra("device_bean");
    }

    public static void actionStart(BaseActivity activity,DeviceBean deviceBean){
        Intent intent = new Intent(activity, DeviceInfoActivity.class);
        intent.putExtra("device_bean",deviceBean);
        activity.startActivity(intent);
    }
}
