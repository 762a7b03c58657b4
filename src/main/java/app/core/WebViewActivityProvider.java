/*
 * Performs one of several web view activity actions, picked by the index fixed at construction,
 * each time invoke is called. Indexes 0, 4, 5 and the default return the activity's web view or a
 * new object bound to the activity. Indexes 1 to 3 run a UI action and return the shared void
 * result. The cases that depend on config fail through Checks.fail when the activity's config is
 * null.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorletec.template.ActivityBridge;
import com.dorletec.template.AppConfig;
import com.dorletec.template.WebViewActivity;
import com.dorletec.template.extras.ActivityHelper;

public final class WebViewActivityProvider implements TypeBuilder {
    public final int index;
    public final WebViewActivity activity;

    public WebViewActivityProvider(WebViewActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        return switch (index) {
            case 0 -> activity.webView;
            case 1 -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // If launching throws, for example when no activity handles the intent, the
                    // catch answers any pending file path callback with null and clears it, so
                    // that request is not left open.
                    activity.folderPickerLauncher.launch(intent, null);
                } catch (Exception e) {
                    Toast.makeText(activity, "Folder picker not available", Toast.LENGTH_SHORT).show();
                    ValueCallback cb = activity.filePathCallback;
                    if (cb != null) cb.onReceiveValue(null);
                    activity.filePathCallback = null;
                }
                yield VoidResult.INSTANCE;
            }
            case 2 -> {
                // The menu closes before the config check, so it closes even when a null config
                // makes this case fail. After the check, the case either shows the exit prompt or
                // finishes the activity at once.
                activity.closeMenu();
                AppConfig cfg = activity.config;
                if (cfg == null) {
                    Checks.fail("config");
                    throw null;
                }
                if (cfg.exitConfirmationEnabled) activity.showExitConfirmation(); else activity.finish();
                yield VoidResult.INSTANCE;
            }
            case 3 -> {
                AppConfig config = activity.config;
                if (config == null) {
                    Checks.fail("config");
                    throw null;
                }
                // With empty policy HTML no dialog is built, and the case only closes the menu.
                if (config.getPrivacyPolicyHtml().length() > 0) {
                    // The web view takes 70 percent of the screen height, truncated: a 2000 pixel
                    // display gives 1400.
                    int dialogHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.7);
                    // The holder is created before the dialog exists so the web view client can
                    // share it. It is only assigned after show returns.
                    final ValueHolder dialogHolder = new ValueHolder();

                    WebView webView = new WebView(activity);
                    webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight));
                    webView.setBackgroundColor(Color.WHITE);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(false);
                    settings.setDomStorageEnabled(false);
                    settings.setBuiltInZoomControls(false);
                    webView.setWebViewClient(new PrivacyPolicyWebViewClient(dialogHolder, activity));

                    AppConfig cfg2 = activity.config;
                    if (cfg2 == null) {
                        Checks.fail("config");
                        throw null;
                    }
                    String htmlBody = cfg2.getPrivacyPolicyHtml();
                    // The policy body is wrapped in a full page with a viewport tag and inline
                    // styles for font, colors, padding and lists. It is then loaded with no base
                    // URL.
                    String wrapped = Texts.concat(
                            new StringBuilder().append("<html><head>").append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />")
                                    .append("<style>")
                                    .append("body { font-family: -apple-system, Roboto, 'Segoe UI', sans-serif; color:#111; background:#ffffff; margin:0; padding:16px; line-height:1.6; }")
                                    .append("h1,h2,h3 { color:#0f172a; }")
                                    .append("a { color:#2563eb; }")
                                    .append("ul { padding-left:20px; }")
                                    .append("</style></head><body>").toString(),
                            htmlBody,
                            "</body></html>"
                    );
                    webView.loadDataWithBaseURL(null, wrapped, "text/html", "utf-8", null);

                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle("Privacy Policy")
                            .setView(webView)
                            .setPositiveButton("", null)
                            .show();
                    dialogHolder.value = dialog;
                }
                activity.closeMenu();
                yield VoidResult.INSTANCE;
            }
            case 4 -> {
                // Cases 4, 5 and the default build a new object on every call rather than reusing
                // one.
                yield new ActivityHelper(activity);
            }
            case 5 -> {
                yield new CallbackHelper(activity, new WebViewActivityCallback(activity, 3));
            }
            default -> {
                yield new ActivityBridge(activity, new WebViewActivityListener(activity, 0));
            }
        };
    }
}
