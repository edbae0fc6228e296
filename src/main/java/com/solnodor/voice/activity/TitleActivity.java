/*
 * Wraps a subclass's layout in a shared title frame. setContentView inflates the title layout,
 * sizes a status-bar spacer and the title group to the system status-bar height, puts the subclass
 * layout inside it and installs the whole tree. The title fields stay null until setContentView
 * has run. btnClick first hands the click to the parent class, then finishes the page for the back
 * button.
 */
package com.solnodor.voice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.custom.CustomLayoutInflater;
import com.solnodor.voice.utils.SystemUtils;

public class TitleActivity extends UpgradeActivity {

    private static final String TAG = "TitleActivity";

    protected RelativeLayout mRootView;

    private LinearLayout mTitleRoot;

    protected LinearLayout mTitleGroup;

    private RelativeLayout mTitleParent;

    protected ImageButton mTitleBack;

    protected TextView mTitleName;

    protected TextView mTitleHelpTxt;

    protected ImageView mTitleAddImg;

    private View mStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    public void setContentView(int layoutResID) {
        // mInflater is inherited. Replacing it here means the subclass layout inflated below also
        // goes through CustomLayoutInflater.
        mInflater = new CustomLayoutInflater(this);
        View parentView = mInflater.inflate(R.layout.activity_title, null);

        mRootView = parentView.findViewById(R.id.root_view);
        mTitleRoot = parentView.findViewById(R.id.title_root);
        mTitleGroup = parentView.findViewById(R.id.title_group);

        mTitleParent = parentView.findViewById(R.id.title_parent);
        // Height is the status-bar height plus the title bar's own layout height; for example, 24
        // px plus 48 px gives 72 px, so the title sits below the status bar.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                SystemUtils.getStatusBarHeight(this) + mTitleParent.getLayoutParams().height);
        mTitleGroup.setLayoutParams(titleParams);

        mTitleBack = parentView.findViewById(R.id.title_back);
        mTitleName = parentView.findViewById(R.id.title_name);
        mTitleAddImg = parentView.findViewById(R.id.title_add_img);
        mTitleHelpTxt = parentView.findViewById(R.id.title_help_txt);

        mStatusBar = parentView.findViewById(R.id.status_bar);
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , SystemUtils.getStatusBarHeight(this));
        mStatusBar.setLayoutParams(statusBarParams);

        // Inflated with no parent, so the root's layout_ attributes are not applied, and addView
        // gives it default parameters.
        View view = mInflater.inflate(layoutResID, null);
        mTitleRoot.addView(view);
        // Only the wrapped tree is handed to the framework, so findViewById in subclasses finds
        // views from both layouts.
        super.setContentView(parentView);
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
