/*
 * Shows a privacy consent dialog and remembers the answer in SPUtil under sp_privacy, which
 * isCheckPrivacy reads back with false as the default. showPrivacy builds the dialog, colours and
 * enlarges two key phrases from string resources inside the tips text, and makes them open web
 * pages. It wires the two buttons so that exit stores false and finishes the activity, while agree
 * stores true; each first notifies the delegate. After the dialog is shown, setDialogWindowAttr
 * sizes the window from the orientation and screen width, reading the content view field that
 * showPrivacy sets, so it must run after the views are looked up.
 */
package com.zy.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telnodex.channeladapter.SPUtil;

public class PrivacyAdapter {
    /**
     * Created lazily on the first instance() call and reused afterwards.
     */
    private static PrivacyAdapter _instance;

    private boolean isCheckPrivacy = false;

    private String SP_PRIVACY = "sp_privacy";

    /**
     * Set by each showPrivacy call and read by setDialogWindowAttr to resize the content in
     * portrait.
     */
    private TextView tv_privacy_content;

    private PrivacyAdapter() {

    }

    public static PrivacyAdapter instance() {
        if (null == _instance) {
            _instance = new PrivacyAdapter();
        }
        return _instance;
    }

    /**
     * 判断用户是否同意了隐私政策
     */
    public boolean isCheckPrivacy(Context context) {
        // The field is refreshed on every call, so the stored value alone decides the result.
        isCheckPrivacy = (boolean) SPUtil.get(context, SP_PRIVACY, false);
        return  isCheckPrivacy;
    }

    /**
     * 显示隐私政策
     */
    public void showPrivacy(final Activity activity, final IPrivacyDialogDelegate privacyDialogDelegate) {
        final PrivacyDialog dialog = new PrivacyDialog(activity);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            if (attrs != null) {
                // setDialogWindowAttr later overwrites width and gravity.
                attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
                attrs.gravity = Gravity.CENTER;
            }
        }

        tv_privacy_content = dialog.findViewById(R.id.tv_dialog_content_desc);
        final TextView tv_dialog_content = dialog.findViewById(R.id.tv_dialog_content);
        TextView zg_upad_blue_btn = dialog.findViewById(R.id.zg_upad_blue_btn);
        TextView zg_upad_orange_btn = dialog.findViewById(R.id.zg_upad_orange_btn);

        // Shown before the text is set; the content and sizing applied below still take effect on
        // the visible dialog.
        dialog.show();

        String text = activity.getResources().getString(R.string.privacy_tips);
        String key1 = activity.getResources().getString(R.string.privacy_tips_key1);
        String key2 = activity.getResources().getString(R.string.privacy_tips_key2);

        // Both keys must occur in the tips text: if one is missing, indexOf returns -1 and the
        // setSpan calls throw IndexOutOfBoundsException. Only the first occurrence of each key is
        // styled.
        int key1Index = text.indexOf(key1);
        int key2Index = text.indexOf(key2);

        // Lets the description view scroll when its text is taller than the view.
        tv_privacy_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        SpannableString spanString = new SpannableString(text);
        ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(activity.getResources()
                .getColor(R.color.colorBlue));
        spanString.setSpan(blueSpan1, key1Index, key1Index + key1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(activity.getResources()
                .getColor(R.color.colorBlue));
        spanString.setSpan(blueSpan2, key2Index, key2Index + key2.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(activity.getResources()
                .getColor(R.color.colorBlue));

        // 字体大小
        AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(14, true);
        // 14 with dip set to true means 14 dp, so on a density-3 screen each key phrase is drawn
        // at a 42 px text size.
        spanString.setSpan(absoluteSizeSpan1, key1Index, key1Index + key1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(14, true);
        spanString.setSpan(absoluteSizeSpan2, key2Index, key2Index + key2.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan3 = new AbsoluteSizeSpan(14, true);

        // 增加点击事件
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the user agreement page, with its title, through WebViewActivity.
                WebViewActivity.loadUrl(activity,
                        "http://www.game-site.example/games/services.html", "用户协议");

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the paint colour is not replaced with the link colour
                // and the blue ForegroundColorSpan stays visible; only the underline is added.
                ds.setUnderlineText(true);
            }
        }, key1Index, key1Index+key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.loadUrl(activity,
                        "http://www.game-site.example/games/privacy.html", "隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, key2Index, key2Index+key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan key3ck = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.loadUrl(activity,
                        "http://www.game-site.example/games/info/privacy-info-list.html", "个人信息收集清单");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        // A transparent highlight color means a tapped link shows no background.
        tv_dialog_content.setHighlightColor(Color.TRANSPARENT); // 去除点击后的高亮
        // LinkMovementMethod routes taps to the ClickableSpans; without it the key phrases would
        // not respond.
        tv_dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_dialog_content.setText(spanString);
        zg_upad_blue_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The delegate is notified before the dialog is dismissed and the activity
                // finished, so it still runs with a live activity.
                privacyDialogDelegate.onExitButtonClicked();
                dialog.dismiss();
                SPUtil.put(activity, SP_PRIVACY, false);
                activity.finish();
            }
        });
        zg_upad_orange_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                privacyDialogDelegate.onAgreeButtonClicked();
                dialog.dismiss();
                // Persisting true makes later isCheckPrivacy calls return true.
                SPUtil.put(activity, SP_PRIVACY, true);
            }
        });


        // Must follow show and the findViewById calls, since it reads tv_privacy_content and the
        // dialog's window.
        setDialogWindowAttr(dialog, activity);


    }

    /**
     * Example in portrait on a 1080 px wide screen with density 3: the window becomes 1000 px wide
     * and the content 900 px. In landscape at 1920 px, 1280 is under 1350 (450 dp), so the width
     * becomes 1350 px; at 2400 px, 1600 is not under 1350, so the window takes the full display
     * width and height.
     */
    private void setDialogWindowAttr(Dialog dlg, Activity activity) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        if(Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation){
            // The 80 is raw pixels, not dp, so the side margin looks smaller on denser screens.
            lp.width = getScreenWidth(activity) - 80;
            ViewGroup.LayoutParams cwLp = tv_privacy_content.getLayoutParams();
            cwLp.width = (int)dp2px(activity,300);
            tv_privacy_content.setLayoutParams(cwLp);
            // This replaces the CENTER set above, so in portrait only vertical centering is
            // requested.
            lp.gravity = Gravity.CENTER_VERTICAL;
        }else{
            // Integer division: two thirds of the width is rounded down before the comparison.
            if(getScreenWidth(activity) * 2 / 3 < (int)dp2px(activity,450)){
                lp.width = (int)dp2px(activity,450);
            }else{
                lp.width = activity.getResources().getDisplayMetrics().widthPixels;
                lp.height = activity.getResources().getDisplayMetrics().heightPixels;
            }
            // Landscape windows are pinned to the top, overriding CENTER.
            lp.gravity = Gravity.TOP;
        }
        dlg.getWindow().setAttributes(lp);
    }

    private Display getDisplay(Activity activity){
        return activity.getWindowManager().getDefaultDisplay();
    }

    private int getScreenWidth(Activity activity){
        Point point = new Point();
        getDisplay(activity).getSize(point);
        return point.x;
    }

    private  float dp2px(Context context, int dp) {
        // Density comes from a fresh DisplayMetrics filled from the default display; if the
        // context is null or has no window manager, the metrics stay unfilled.
        float scale = getDisplayMetrics(context).density;
        return dp * scale;
    }

    private DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(c != null){
            WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            if(windowManager != null){
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
        }
        return  displayMetrics;
    }

}
