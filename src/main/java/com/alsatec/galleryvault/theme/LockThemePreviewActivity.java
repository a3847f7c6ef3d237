/*
 * Shows a full-screen preview of one lock screen background and lets the user apply it. The tile
 * arrives as a Serializable "themeInfo" extra. The apply button stores its name under
 * "theme_drawable_name" in the "theme" preferences, broadcasts LOCK_THEME_CHANGED for any
 * registered receiver such as LockThemeActivity's, and restarts UnlockActivity before closing.
 */
package com.alsatec.galleryvault.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alsatec.galleryvault.applock.ui.UnlockActivity;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.fortrust.privatespace.R;

public class LockThemePreviewActivity extends BaseActivity {
    private Context context;
    private RelativeLayout previewContainer;
    private Toolbar toolbar;
    private LockThemeInfo themeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // requestFeature must come before setContentView, or the framework throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // From API 21 the content is laid out behind the status and navigation bars, and both bars
        // are made transparent so the preview fills the screen. The bar colors only take effect
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flags cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION    //布局内容可延伸至导航栏区域
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        // Kept so the click listener below can reach the activity.
        context=this;
        themePage = true;
        setContentView(R.layout.a4);
        toolbar= (Toolbar) findViewById(R.id.fb);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(android.graphics.Color.WHITE);
        //左侧返回三角
        toolbar.setNavigationIcon(R.drawable.bb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra is required: without it themeInfo is null and the next line throws.
        themeInfo = (LockThemeInfo) getIntent().getSerializableExtra("themeInfo");
        previewContainer= (RelativeLayout)findViewById(R.id.bv);
        // A previewRes of 0 clears the background instead of loading a resource.
        previewContainer.setBackgroundResource(themeInfo.previewRes);

        Button applyLockTheme=(Button)findViewById(R.id.bz);
        applyLockTheme.setBackgroundResource(R.drawable.ak);
        applyLockTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPre = context.getSharedPreferences("theme", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putString("theme_drawable_name", themeInfo.themeName);
                // commit finishes before the broadcast, so a receiver that re-reads the preference
                // sees the new name.
                editor.commit();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.LOCK_THEME_CHANGED");
                context.sendBroadcast(intent);
                //重启加锁界面
                Intent lockIntent = new Intent(context, UnlockActivity.class);
                lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(lockIntent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, after setSupportActionBar has attached the toolbar.
        toolbar.setTitle(R.string.title_lock_theme_preview);

    }
}
