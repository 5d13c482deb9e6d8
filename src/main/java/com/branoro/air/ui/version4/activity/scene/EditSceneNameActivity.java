/*
 * Edits a scene name. The current name arrives in the "name" extra and is shown in a focused field
 * with the soft keyboard requested. When the top-right done action is tapped, the trimmed text is
 * checked for length and returned with RESULT_OK under the same "name" key. EditSceneActivity
 * starts this screen with ON_EDITSCENENAMEACTIVITY_RESULT and reads the name back from that extra.
 */
package com.branoro.air.ui.version4.activity.scene;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.CommontTipsDialog;
import com.branoro.air.ui.version4.activity.JBaseActivity;

/**
 * @Description: 场景编辑名称
 */
public class EditSceneNameActivity extends JBaseActivity {
    /**
     * The request code the caller uses for this screen, so its onActivityResult can tell this
     * result apart from others.
     */
    public static final int ON_EDITSCENENAMEACTIVITY_RESULT = 1020;
    private String name;
    private EditText et_name;
    private ImageView iv_delect;

    @Override
    public void initBar() {
        initTitle(R.string.str_edit_scene_name);
        initTopLeft(true, R.drawable.icon_back);
        initTopRight(true, 1, R.string.done);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        name = getIntent().getStringExtra("name");
        et_name = findViewById(R.id.et_name);
        iv_delect = findViewById(R.id.iv_delect);
        iv_delect.setOnClickListener(v -> {
            et_name.setText("");
        });
        et_name.setText(name);
        // Puts the cursor after the last character so typing continues the existing name.
        et_name.setSelection(name.length());
        showSoftInputFromWindow(this, et_name);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout_top_right_text) {
            // Length is counted after trimming, in UTF-16 chars. Only lengths 5 to 30 are
            // accepted: for example, "Home" (4) is rejected and "Sleep" (5) is returned.
            String name = et_name.getText().toString().trim();
            if (name.length() > 30) {
                showErrorDialog(getString(R.string.please_input_less_than_30_characters_for_the_scenario_name));
                return;
            }
            if (name.length() <= 4) {
                showErrorDialog(getString(R.string.please_input_more_than_3_characters_for_the_scene_name));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("name", name);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public int setLayout() {
        return R.layout.activity_edit_scene_name;
    }

    //让输入框获取焦点并弹出软键盘
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Shows a failure dialog that closes only itself, so the user stays on the screen and can fix
     * the name.
     */
    private void showErrorDialog(String messgae) {
        CommontTipsDialog.Builder builder = new CommontTipsDialog.Builder(this);
        builder.setTopImage(R.drawable.dialog_failed);
        builder.setTitle(getString(R.string.fail));
        builder.setMessage(messgae);
        builder.setPositiveButton(R.string.bind_bracelet_ok, (dialog, which) -> {
            dialog.cancel();
        });
        builder.create().show();
    }
}
