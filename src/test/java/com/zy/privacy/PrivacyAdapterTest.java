/*
 * Exercises PrivacyAdapter's privacy prompt under Robolectric. Each test shows the prompt on a
 * fresh activity and takes the dialog back from ShadowDialog. It then clicks buttons or links and
 * checks the stored consent, the delegate's calls, the spans in the tips text and the window size
 * for several screen shapes.
 */
package com.zy.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAdapterTest {
    /**
     * The delegate's calls in order, so a test sees both which buttons fired and how often.
     */
    private final List<String> clicks = new ArrayList<>();
    private final IPrivacyDialogDelegate delegate = new IPrivacyDialogDelegate() {
        public void onExitButtonClicked() {
            clicks.add("exit");
        }

        public void onAgreeButtonClicked() {
            clicks.add("agree");
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // Each test starts from a new, resumed activity; showIn replaces it when a screen shape is
        // needed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void agreeButtonStoresConsent() {
        // Consent starts false. The orange button must dismiss the dialog, store consent and call
        // onAgreeButtonClicked once.
        assertFalse(PrivacyAdapter.instance().isCheckPrivacy(activity));
        Dialog dialog = show();
        dialog.findViewById(R.id.zg_upad_orange_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyAdapter.instance().isCheckPrivacy(activity));
        assertEquals(Arrays.asList("agree"), clicks);
    }

    @Test
    public void exitButtonStoresRefusalAndFinishes() {
        // Agreeing first makes consent true, so the false read after the blue button proves that
        // refusing overwrites the stored consent.
        show().findViewById(R.id.zg_upad_orange_btn).performClick();
        Dialog dialog = show();
        dialog.findViewById(R.id.zg_upad_blue_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PrivacyAdapter.instance().isCheckPrivacy(activity));
        // Refusing is also expected to finish the hosting activity.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("agree", "exit"), clicks);
    }

    @Test
    public void showPrivacyHighlightsBothLinks() {
        Dialog dialog = show();
        assertTrue(dialog.isShowing());
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText();
        int blue = activity.getResources().getColor(R.color.colorBlue);
        // For each highlighted phrase, spans are read at its first character only: that character
        // must be coloured colorBlue and carry exactly one ClickableSpan.
        for (int key : new int[] {R.string.privacy_tips_key1, R.string.privacy_tips_key2}) {
            int start = tips.toString().indexOf(activity.getString(key));
            ForegroundColorSpan[] spans = tips.getSpans(start, start + 1, ForegroundColorSpan.class);
            assertEquals(blue, spans[0].getForegroundColor());
            assertEquals(1, tips.getSpans(start, start + 1, ClickableSpan.class).length);
        }
    }

    @Test
    public void linkOpensWebViewActivityWithUrlAndTitle() {
        // The first ClickableSpan in the text is expected to be the user-agreement link.
        TextView tips = show().findViewById(R.id.tv_dialog_content);
        ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
        // The click only records the start on the shadow, so the intent is replayed into a real
        // WebViewActivity to see what it loads.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("用户协议", web.getTitle());
        // WebViewActivity sets the WebView itself as its content view, so it is the first child of
        // the content frame.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.game-site.example/games/services.html",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void dialogSizeFollowsOrientation() {
        // xhdpi is density 2, so a 360dp portrait screen is 720px wide and the dialog is expected
        // 80px narrower at 640px; the description text is expected at 600px.
        Dialog dialog = showIn("w360dp-h640dp-port-xhdpi");
        assertEquals(720 - 80, dialog.getWindow().getAttributes().width);
        assertEquals(600, dialog.findViewById(R.id.tv_dialog_content_desc).getLayoutParams().width);

        // A 640dp landscape screen is 1280px wide, but the dialog is expected at 900px.
        assertEquals(900, showIn("w640dp-h360dp-land-xhdpi").getWindow().getAttributes().width);

        // At 1000x600dp the dialog is expected to fill the screen: 2000x1200px at density 2.
        WindowManager.LayoutParams wide = showIn("w1000dp-h600dp-land-xhdpi").getWindow().getAttributes();
        assertEquals(2000, wide.width);
        assertEquals(1200, wide.height);
    }

    private Dialog showIn(String qualifiers) {
        // Qualifiers must be set before the activity is built, because the new activity takes its
        // configuration from them.
        RuntimeEnvironment.setQualifiers(qualifiers);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return show();
    }

    private Dialog show() {
        PrivacyAdapter.instance().showPrivacy(activity, delegate);
        // The dialog shown last is taken to be the one showPrivacy just opened.
        return ShadowDialog.getLatestDialog();
    }
}
