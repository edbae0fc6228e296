/*
 * Shows one of several help pages, chosen by an integer "position" extra that actionStart writes
 * and parseIntent reads back with a default of 0. onCreate uses that value to pick the title and
 * to fill the content container with at most one page. Position 0, -1 or -2 gives a zoomable
 * image, 1 gives styled troubleshooting tips with pictures, and 2 gives a RecyclerView list. List
 * rows are string maps whose keys are shared by makeRecyclerData and the inner adapter. Tapping
 * the phone view asks for the call permission under request code 2, and the two callbacks
 * annotated with that code either place the call or offer a dialog that opens the app's system
 * settings.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.solnodor.voice.R;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHelpActivity extends TitleActivity {

    private static final String TAG = "DeviceHelpActivity";
    // used help 设备详情列表使用的数据Map的 Key
    private static final String USED_TWO_CONTENT = "two_content";
    /**
     * The value is always a string: a decimal drawable id, "0" when the row has no picture, or any
     * other text, which convertBody hands to Glide as a path.
     */
    private static final String USED_TWO_IMG_URL = "two_img_url";
    private Intent mIntent;
    private Dialog enterSettingDialog;  // 去设置界面的对话框

    // IntentData
    private int mPosition;

    private String[] mTitles;
    // Views
    private RelativeLayout mContentView;
    // used:xiao_ying
    private TextView mTvTip1;
    private TextView mTvTip2;
    private TextView mTvTip3;
    private TextView mTvTip4;
    private ImageView mProductImg;
    private ImageView mRouterImg;
    private ImageView mRouterSetting1Img;
    private ImageView mRouterSetting2Img;
    // used:util
    private RecyclerView mRecyclerView;
    private DeviceHelpAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private List<Map<String,String>>  mRecyclerDatas;
    // used:common_problem
    private SubsamplingScaleImageView mImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_help);
        // Must run before the title and page are chosen, since both read mPosition.
        parseIntent();
        mTitles = getResources().getStringArray(R.array.used_help);
        // -1 and -2 use fixed strings, and any other value indexes the used_help array, so
        // position 1 shows that array's second entry.
        mTitleName.setText( mPosition == -1
                ?
                getResources().getString(R.string.kwon_xiaoying)
                :
                mPosition == -2
                        ?
                        getResources().getString(R.string.ai_cmd_used_help)
                        :
                        mTitles[mPosition]
        );




        // Every page is added into this container, after its placeholder children are cleared.
        mContentView = findViewById(R.id.content_view);
        // 移除所有子控件
        mContentView.removeAllViews();
        // The three checks are mutually exclusive. 0, -1 and -2 share the zoom page, which differs
        // only in the image loaded. Each view method must run before its data method, because the
        // data method uses the fields the view method assigns.
        if (mPosition == 0 || mPosition == -1 || mPosition == -2){
            initUsedZeroView();
            initUsedZeroData();
        }

        if (  mPosition == 1){
            initUsedOneView();
            initUsedOneData();
        }

        if (  mPosition == 2 ){
            initUsedTwoView();
            initUsedTwoData();
        }

    }

    @Override
    protected void btnClick(View v) {
        super.btnClick(v);
        switch (v.getId()){
            case R.id.tv_phone:
                // Request code 2 ties this request to grantCallPhoneSuccess and
                // grantCallPhoneFail, whose annotations use the same code.
                PermissionUtil.needPermission(this, 2, Manifest.permission.CALL_PHONE);
                break;
            default:
                break;
        }
    }

    private void initUsedZeroView(){
        // Inflated without a parent, then attached to mContentView at the end of the method.
        View view = mInflater.inflate(R.layout.used_help_zero,null);
        mImageView = view.findViewById(R.id.sub_image_view);

        mImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
        // Together with the max scale below, this lets the user zoom from half size up to five
        // times.
        mImageView.setMinScale(0.5f);
        mImageView.setMaxScale(5.0f);
        // 0 loads device_detail and -1 loads device_introduce; any other value reaching here,
        // which is -2 in onCreate, loads ai_cmd_introduce.
        mImageView.setImage(ImageSource.resource(
                mPosition == 0?
                        R.mipmap.device_detail
                        :
                        mPosition == -1
                                ?
                                R.mipmap.device_introduce
                                :
                                R.mipmap.ai_cmd_introduce
         ));

        mContentView.addView(view);
    }

    /**
     * Nothing is loaded here, because the zoom page's image is already set in initUsedZeroView.
     */
    private void initUsedZeroData(){

    }



    private void initUsedOneData(){
        // These targets are the image fields assigned in initUsedOneView, so that method must
        // already have run.
        Glide.with(this).load(R.drawable.pic_help_09).into(mProductImg);
        Glide.with(this).load(R.drawable.pic_help_03).into(mRouterImg);
        Glide.with(this).load(R.drawable.pic_help_12).into(mRouterSetting1Img);
        Glide.with(this).load(R.drawable.pic_help_11).into(mRouterSetting2Img);
        // Html.fromHtml turns the font color tags into colored spans and each <br> into a line
        // break.
        mTvTip1.setText( Html.fromHtml(
                "APP连接超时，提示联网失败，小英<font  color=#FF6c36>" + " " + "未提示" + "</font> <br> "+
                        "\"Wifi 信息已收到\""
        ));
        mTvTip2.setText(Html.fromHtml(
                "小英有<font  color=#FF6c36>" + "提示" + "</font>"+
                        "\"wifi信息已收到\",但最后连接失败了 <br>"

        ));

        mTvTip3.setText(Html.fromHtml(
                "1、使用您的手机连接路由器WiFi，试试能够<font  color=#FF6c36>正常访问网络</font><br>"
                + "<br>"
                + "2、检查您输入的<font color=#FF6c36>密码</font>是否正确<br>"
                + "<br>"
                + "3、当前还<font color=#FF6c36>不支持企业、商场、酒店认证的WiFi</font>，请使用家庭路由器或个人热点<br>"
                + "<br>"
                + "4、断电插电<font color=#FF6c36>重新启动路由器</font>，解决可能路由器阻塞引起的失败"

        ));


        mTvTip4.setText(Html.fromHtml(
                "1、使用一台安卓手机，在[设置]中开启个人热点，将WiFi名称和密码设置的和"+
                "您的路由器一致<br>"+
                        "<br>"+
                "2、关闭您的路由器<br>"+
                        "<br>"+
                "3、使用另一台手机，连接刚才设置的移动热点，开始智慧小英配置网络<br>"+
                        "<br>"+
                "4、连接成功后，断电智慧小英<br>"+
                        "<br>"+
                "5、关闭手机热点，打开您的路由器<br>"+
                        "<br>"+
                "6、路由器成功开启后，给智慧小英插电，智慧小英会自动连接到路由器，就可以正常使用了"+
                "<br>"
        ));
    }

    private void initUsedOneView(){
        // Looks up the four tip texts and four images that initUsedOneData fills.
        View view = mInflater.inflate(R.layout.used_help_one,null);
        mTvTip1 = view.findViewById(R.id.tv_tip1);
        mTvTip2 = view.findViewById(R.id.tv_tip2);
        mTvTip3 = view.findViewById(R.id.tv_tip3);
        mTvTip4 = view.findViewById(R.id.tv_tip4);

        mProductImg = view.findViewById(R.id.product_img);
        mRouterImg = view.findViewById(R.id.router_img);
        mRouterSetting1Img = view.findViewById(R.id.router_setting1_img);
        mRouterSetting2Img = view.findViewById(R.id.router_setting2_img);

        mContentView.addView(view);
    }

    private void initUsedTwoView(){
        View view = mInflater.inflate(R.layout.used_help_two,null);
        mRecyclerView = view.findViewById(R.id.used_recycler_view);
        mContentView.addView(view);
    }

    private void initUsedTwoData(){
        // Drawable ids are stored as decimal strings; rows 3 and 4 pass "0", so convertBody hides
        // their picture.
        mRecyclerDatas = new ArrayList<>();
        mRecyclerDatas.add(
                makeRecyclerData("1、和小英说话的时候，语速尽量不要太快"
                        ,
                        String.valueOf(R.drawable.pic_help_05))
        );
        mRecyclerDatas.add(
                makeRecyclerData("2、声音大一点，小英会听得更清楚"
                        ,
                        String.valueOf(R.drawable.pic_help_06))
        );
        mRecyclerDatas.add(
                makeRecyclerData("3、小英暂时还没有学会方言呢"
                        ,
                        String.valueOf(0))
        );
        mRecyclerDatas.add(
                makeRecyclerData("4、在消息页面，点击“小英听错了”为小英纠错 ，小英才能越来越懂你"
                        ,
                        String.valueOf(0))
        );

        // Each row is inflated from used_two_item and bound by DeviceHelpAdapter.convertBody.
        mAdapter = new DeviceHelpAdapter(this,mRecyclerDatas,R.layout.used_two_item) ;
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }
    /**
     * Builds one row map under the two shared keys that convertBody reads back.
     */
    private Map<String,String> makeRecyclerData(String content, String imgUrl){
        Map<String,String> map = new HashMap<>();
        map.put(USED_TWO_CONTENT,content);
        map.put(USED_TWO_IMG_URL,imgUrl);
        return map;
    }

    @PermissionSuccess(requestCode = 2)
    protected void grantCallPhoneSuccess() {
        Log.i(TagDefine.ACTIVITY_TAG, "NetWorkHelpActivity: grantPermissionSuccess: call phone permissions get success");
        // The number dialed is whatever text the tv_phone view currently shows.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((TextView)findViewById(R.id.tv_phone)).getText().toString()));

        // Starting ACTION_CALL without CALL_PHONE throws a SecurityException, so the call starts
        // only when the permission is granted; otherwise nothing happens.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED){
            startActivity(intent);
        }


    }

    @PermissionFail(requestCode = 2)
    protected void grantCallPhoneFail() {
        Log.i(TagDefine.ACTIVITY_TAG, "NetWorkHelpActivity: grantPermissionFail: call phone permissions get failed");
        // A null builder means no dialog is shown and enterSettingDialog keeps its previous value.
        AlertDialog.Builder builder = DialogUtils.enterPermissionSetting(this, enterPermission, "电话权限"
                , "为了电话功能能正常使用，请您获取电话权限");
        if (builder != null){
            enterSettingDialog = builder.show();
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calls super first, then logs each result; permissions and grantResults are parallel
        // arrays of equal length.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0 ; i < grantResults.length ; i ++){
            Log.i(TagDefine.ACTIVITY_TAG, "NetWorkHelpActivity: onRequestPermissionsResult: is authorization " + permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }

    /**
     * 系统权限设置回调接口
     */
    DialogInterface.OnClickListener enterPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Opens this app's details page in system settings, where the user can grant the phone
            // permission by hand.
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivityForResult(intent, 2);
        }
    };


    /**
     * Holds the picture and text views of one used_two_item row.
     */
    class DeviceHelpViewHolder extends RecyclerView.ViewHolder{
        ImageView itemImg;
        TextView itemTitle;

        public DeviceHelpViewHolder(View itemView){
            super(itemView);
            itemImg = itemView.findViewById(R.id.image_user_help);
            itemTitle = itemView.findViewById(R.id.tv_user_help);
        }
    }

    private class DeviceHelpAdapter extends BaseRecyclerAdapter<Map<String,String>,String,String> {

        public DeviceHelpAdapter(Context mContext, List<Map<String, String>> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater mInflater, int bodyLayoutId, ViewGroup parent) {
            // Inflates against the parent without attaching, as RecyclerView requires for item
            // views.
            return new DeviceHelpViewHolder(mInflater.inflate(bodyLayoutId,parent,false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder bodyViewHolder, Map<String, String> data, int position) {
            DeviceHelpViewHolder itemViewHolder = (DeviceHelpViewHolder)bodyViewHolder;
            itemViewHolder.itemTitle.setText(data.get(USED_TWO_CONTENT));
            // Parses the image field as an int. For example, "0" hides the picture, a drawable id
            // such as that of pic_help_05 shows it and loads it without disk caching, and text
            // that is not a number throws, which sends it to the catch branch to be loaded as a
            // path.
            try {
                // 这里获取到的数据可能是imgRid也可能是iconUrl
                int imgId = Integer.parseInt(data.get(USED_TWO_IMG_URL));
                if (imgId == 0){ // 不需要图片
                    itemViewHolder.itemImg.setVisibility(View.GONE);
                }else { // 需要图片
                    itemViewHolder.itemImg.setVisibility(View.VISIBLE);
                    Glide.with(DeviceHelpActivity.this).load(imgId)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .into(itemViewHolder.itemImg);
                }
            }catch (NumberFormatException e){ // 干扰 抛出转换类型异常 可能是iconUrl
                Glide.with(DeviceHelpActivity.this).load(data.get(USED_TWO_IMG_URL))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(itemViewHolder.itemImg);
            }
            return false;
        }
    }

    private void parseIntent (){
        mIntent = getIntent();
        // A missing extra gives 0, so the activity then shows the device_detail zoom page under
        // the first used_help title.
        mPosition = mIntent.getIntExtra("position", 0);
    }

    /**
     * Writes the extra under the same "position" key that parseIntent reads.
     */
    public static void actionStart(BaseActivity activity, int position ){
        Intent intent = new Intent(activity, DeviceHelpActivity.class);
        intent.putExtra("position",position);
        activity.startActivity(intent);
    }

}
