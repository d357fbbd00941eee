/*
 * Lets a web page in a WebViewActivity drive native UI through Cordova-style actions: it sets the
 * title bar, header button and progress colour, handles history and back-press interception, opens
 * URLs, locks orientation, and shows modal, alert, confirm, prompt, toast and action-sheet
 * dialogs. onExecute dispatches on the action name, reads options from the first element of args,
 * and answers the page through the CallbackWrapper, either directly or via PluginUtils.success and
 * error. Most view work is handed to runOnUiThread. The dialog actions build a PluginDialog, bind
 * their views in a bind-view listener, and answer the wrapper from click handlers once the user
 * acts. ActionSheetAdapter feeds the action sheet's list from a JSONArray of labels, using Holder
 * to keep each row's TextView.
 */
package com.zalrevio.superapplib.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.utils.SoftKeyboardUtil;
import com.zalrevio.superapplib.utils.StringUtils;
import com.zalrevio.superapplib.utils.UriCodecUtil;
import com.zalrevio.superapplib.webview.OpenOptions;
import com.zalrevio.superapplib.webview.WebViewActivity;
import com.zalrevio.superapplib.widget.Modal;
import com.zalrevio.superapplib.widget.PluginDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI 控制插件, 仅在 {@link WebViewActivity} 中生效
 */
public class UIControl extends BaseCordovaPlugin {

    public interface OnBackPressedCallback {

        void onBack(boolean keep);

    }

    /**
     * Returns false only when the host activity is not a WebViewActivity. Otherwise it always
     * returns true, even when validation fails, because errors go back through the wrapper rather
     * than through the return value. Several actions report success as soon as their UI work is
     * posted, before that work runs.
     */
    @Override
    protected boolean onExecute(String action, JSONArray args, final CallbackWrapper wrapper) throws JSONException {

        // Every branch below casts activity to WebViewActivity or calls its methods, so this check
        // must stay ahead of the switch.
        if (!(activity instanceof WebViewActivity)) {
            return false;
        }


        // The switch has no default branch. An unrecognised action falls through to return true,
        // and its wrapper is never answered.
        switch (action) {
            // Registers a back-press listener on the activity. Each time it fires, the boolean the
            // activity passes in is sent to the page after keep(true) is called on the same
            // wrapper.
            case "onHistoryBack": {
                ((WebViewActivity) activity)
                        .setOnBackPressedIntercept(isInner -> wrapper.keep(true).success(isInner));
                break;
            }

            // Passes null in place of the listener set by onHistoryBack. This action never answers
            // its own wrapper.
            case "removeHistoryBack": {
                ((WebViewActivity) activity).setOnBackPressedIntercept(null);
                break;
            }
            // Finishes the activity and answers no callback.
            case "closeWindow": {
                runOnUiThread(() -> activity.finish());
                break;
            }
            case "setHeadViewRight": {
                JSONObject option = args.optJSONObject(0);

                // Defaults differ by case. With no option object, isShow stays false and the
                // header button is hidden. With an object that has no isShow key, optBoolean makes
                // it true. For example, {"text":"Share"} shows "Share", while a missing object
                // hides the button.
                boolean isShow = false;
                String text = "";
                if (option != null) {
                    isShow = option.optBoolean("isShow", true);
                    text = option.optString("text", "");
                }
                final boolean finalIsShow = isShow;
                final String finalText = text;
                // The wrapper is answered only from the lambda passed as the third argument, and
                // each of those answers calls keep(true) first. No success is sent when the button
                // is configured.
                runOnUiThread(() -> ((WebViewActivity) activity)
                        .setHeadViewRight(finalIsShow, finalText,
                                () -> wrapper.keep(true).success()));
                break;
            }
            case "setTitle": {
                // A missing first argument yields an empty title. Non-string values are turned to
                // text by optString.
                final String title = args.optString(0, "");
                runOnUiThread(() -> ((WebViewActivity) activity).setTitle(title));
                // Success is sent right after the title change is posted, not after it is applied.
                PluginUtils.success(wrapper);
                break;
            }
            case "showTitleBar": {
                // A missing argument counts as true, so calling with no arguments shows the bar.
                final boolean isShow = args.optBoolean(0, true);
                runOnUiThread(() -> ((WebViewActivity) activity).showTitleBar(isShow));
                PluginUtils.success(wrapper);
                break;
            }
            case "setProgressBarColor": {
                JSONObject params = args.optJSONObject(0);
                String color = "";
                if (params != null) {
                    // Strips every '#' and adds exactly one in front. For example, "ff0000" and
                    // "#ff0000" both become "#ff0000". A missing object or colour leaves "" or
                    // "#", which Color.parseColor rejects.
                    color = "#" + params.optString("color", "").replaceAll("#", "");
                }
                final String finalColor = color;
                runOnUiThread(() -> {
                    try {
                        ((WebViewActivity) activity).setProgressBarColor(Color.parseColor(finalColor));
                        PluginUtils.success(wrapper);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PluginUtils.error(wrapper, -1, Log.getStackTraceString(e));
                    }
                });
                break;
            }

            case "goBack": {
                runOnUiThread(() -> {
                    // Moves back only when there is history, yet success is reported either way.
                    // Callers that need to know should ask canGoBack first.
                    if (webView.canGoBack()) {
                        webView.backHistory();
                    }
                    PluginUtils.success(wrapper);
                });
                break;
            }
            case "canGoBack": {
                // The boolean answer is read inside the posted runnable, so it reflects the
                // WebView state when the runnable runs.
                runOnUiThread(() -> wrapper.success(webView.canGoBack()));
                break;
            }

            case "openWindow": {
                JSONObject params = args.optJSONObject(0);
                String url = "";
                int openWay = 0;
                if (params != null) {
                    url = params.optString("url", "");
                    // A missing openWay counts as 0, the in-app path.
                    openWay = params.optInt("openWay", 0);
                }

                // openWay: 0 在应用内打开, 1 用外部浏览器打开
                if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://")) ||
                        (0 != openWay && 1 != openWay)
                ) {
                    PluginUtils.error(wrapper, -1, activity.getString(R.string.plugin_param_err));
                    break;
                }

                final int finalOpenWay = openWay;
                final String finalUrl = url;
                runOnUiThread(() -> {
                    try {
                        // openWay 1 hands the URL to whatever app handles ACTION_VIEW.
                        // FLAG_ACTIVITY_NEW_TASK starts it in its own task. If no app can handle
                        // it, startActivity throws, and the catch reports -1.
                        if (1 == finalOpenWay) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            // openWay 0 opens a new WebViewActivity whose OpenOptions path is the
                            // URL.
                            OpenOptions options = new OpenOptions();
                            options.setPath(finalUrl);
                            WebViewActivity.start(activity, options);
                        }
                        PluginUtils.success(wrapper);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PluginUtils.error(wrapper, -1, Log.getStackTraceString(e));
                    }
                });
                break;
            }
            case "enableLandscape": {
                // A missing argument counts as false, so the call forces portrait rather than
                // leaving orientation unlocked.
                boolean enable = args.optBoolean(0, false);
                runOnUiThread(() -> {
                    if (enable) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });

                // Success is reported before the posted orientation change runs.
                PluginUtils.success(wrapper);
                break;
            }

            case "modal": {
                // Both lists stay empty when there is no option object, because all validation
                // sits inside the params null check. In that case Modal gets empty lists.
                ArrayList<Modal.Entity> entities = new ArrayList<>();
                ArrayList<String> buttonLabels = new ArrayList<>();

                JSONObject params = args.optJSONObject(0);

                if (params != null) {
                    //参数校验
                    JSONArray array = params.optJSONArray("entity");
                    // isValid turns false when "entity" is missing or empty, or at the first entity
                    // whose title or content is null. Non-object items are skipped without an
                    // error.
                    boolean isValid = true;

                    // PluginUtils.isJsonArrayEmpty guards both a missing and an empty "entity"
                    // array before length() is read.
                    if (!PluginUtils.isJsonArrayEmpty(array)) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                Modal.Entity entity = new Modal.Entity();
                                // The image URL goes through UriCodecUtil.dealUrl before it is
                                // stored. Only title and content are checked; image may be absent.
                                entity.image = UriCodecUtil.dealUrl(StringUtils.optString(item, "image"));
                                entity.title = StringUtils.optString(item, "title");
                                entity.content = StringUtils.optString(item, "content");
                                if (StringUtils.isNull(entity.title) || StringUtils.isNull(entity.content)) {
                                    isValid = false;
                                    break;
                                }
                                entities.add(entity);
                            }
                        }
                    } else {
                        isValid = false;
                    }

                    if (!isValid) {
                        PluginUtils.error(wrapper, -1, activity.getString(R.string.plugin_param_err));
                        break;
                    }

                    JSONArray jsonArray = params.optJSONArray("buttonLabels");
                    // buttonLabels must hold one or two items. For example, three labels or a
                    // missing array returns plugin_param_err before anything is shown.
                    if (PluginUtils.isJsonArrayEmpty(jsonArray) || jsonArray.length() > 2) {
                        PluginUtils.error(wrapper, -1, activity.getString(R.string.plugin_param_err));
                        break;
                    }
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        // Labels are copied by index. Non-string items are turned to text by
                        // StringUtils.optString.
                        buttonLabels.add(StringUtils.optString(jsonArray, i));
                    }
                }

                runOnUiThread(() -> {
                    // The Modal listener receives a position and a text, but only the text is sent
                    // back to the page.
                    if (!new Modal(activity, entities, buttonLabels, ((position, text) -> {
                        if (wrapper != null) {
                            wrapper.success(text);
                        }
                    })).showModal()) {
                        // A false return from showModal is reported as error -2 with the generic
                        // unknown-error string, separate from the -1 parameter errors.
                        PluginUtils.error(wrapper, -2, activity.getString(R.string.super_appkit_unknown_err));
                    }
                });
                break;
            }
            case "alert": {
                runOnUiThread(() -> {
                    try {
                        String title = "";
                        String content = "";
                        // The default button label is set here, but it is overwritten whenever an
                        // option object exists. The check further down restores it.
                        String buttonName = activity.getString(R.string.ok);

                        JSONObject params = args.optJSONObject(0);
                        if (params != null) {
                            // All reads happen inside the posted runnable, so a parameter error in
                            // this action is also reported from there.
                            content = StringUtils.getNoneNullString(StringUtils.optString(params, "message"));
                            title = StringUtils.getNoneNullString(StringUtils.optString(params, "title"));
                            buttonName = StringUtils.getNoneNullString(StringUtils.optString(params, "buttonName"));
                        }
                        // message is the only required field. An empty or missing message returns
                        // error -1 with an empty message, and no dialog is shown.
                        if (TextUtils.isEmpty(content)) {
                            PluginUtils.error(wrapper, -1, "");
                        } else {
                            // Restores the localised "ok" label when buttonName was absent. For
                            // example, {"message":"Saved"} shows an OK button.
                            if (TextUtils.isEmpty(buttonName)) {
                                buttonName = activity.getString(R.string.ok);
                            }

                            PluginDialog dialog = new PluginDialog();
                            final String finalTitle = title;
                            final String finalContent = content;
                            final String finalButtonName = buttonName;
                            dialog.setBindViewListener(alertDialog -> {
                                // The bind listener may receive null. In that case nothing is
                                // bound, and the wrapper is answered only if an exception occurs.
                                if (alertDialog != null) {
                                    TextView titleTv = alertDialog.findViewById(R.id.title);
                                    View dividerBlue = alertDialog.findViewById(R.id.divider_blue);
                                    TextView summaryTv = alertDialog.findViewById(R.id.summary);
                                    TextView confirmTv = alertDialog.findViewById(R.id.btn_confirm);

                                    // An empty title hides both the title and the blue divider
                                    // under it. A non-empty title shows them again.
                                    if (TextUtils.isEmpty(finalTitle)) {
                                        titleTv.setVisibility(View.GONE);
                                        dividerBlue.setVisibility(View.GONE);
                                    } else {
                                        titleTv.setVisibility(View.VISIBLE);
                                        dividerBlue.setVisibility(View.VISIBLE);
                                        titleTv.setText(finalTitle);
                                    }
                                    summaryTv.setText(finalContent);
                                    confirmTv.setText(finalButtonName);

                                    // The dialog is dismissed before success is sent, and the
                                    // success carries no payload.
                                    confirmTv.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        PluginUtils.success(wrapper);
                                    });
                                }
                            });
                            // view_plugin_alert must contain the title, divider_blue, summary and
                            // btn_confirm ids that the bind listener looks up.
                            dialog.show(activity, R.layout.view_plugin_alert);
                        }
                    } catch (Exception e) {
                        PluginUtils.error(wrapper, -1, e.getMessage());
                    }
                });
                break;
            }
            case "confirm": {
                runOnUiThread(() -> {
                    try {
                        String title = "";
                        String content = "";

                        JSONArray buttonLabels = null;

                        JSONObject params = args.optJSONObject(0);
                        if (params != null) {
                            content = StringUtils.getNoneNullString(StringUtils.optString(params, "message"));
                            title = StringUtils.getNoneNullString(StringUtils.optString(params, "title"));

                            buttonLabels = params.optJSONArray("buttonLabels");
                        }
                        // Requires a message and exactly two non-empty button labels. For example,
                        // ["No","Yes"] passes, while ["Yes"] or ["", "Yes"] fails with error -1
                        // and an empty message.
                        if (TextUtils.isEmpty(content) || buttonLabels == null || buttonLabels.length() != 2
                                || TextUtils.isEmpty(buttonLabels.optString(0))
                                || TextUtils.isEmpty(buttonLabels.optString(1))) {
                            PluginUtils.error(wrapper, -1, "");
                        } else {
                            PluginDialog dialog = new PluginDialog();
                            final String finalTitle = title;
                            final String finalContent = content;
                            final JSONArray finalButtonLabels = buttonLabels;
                            dialog.setBindViewListener(alertDialog -> {
                                if (alertDialog != null) {
                                    TextView titleTv = alertDialog.findViewById(R.id.title);
                                    View dividerBlue = alertDialog.findViewById(R.id.divider_blue);
                                    TextView summaryTv = alertDialog.findViewById(R.id.summary);
                                    TextView leftTv = alertDialog.findViewById(R.id.btn_left);
                                    TextView rightTv = alertDialog.findViewById(R.id.btn_right);

                                    if (TextUtils.isEmpty(finalTitle)) {
                                        titleTv.setVisibility(View.GONE);
                                        dividerBlue.setVisibility(View.GONE);
                                    } else {
                                        titleTv.setVisibility(View.VISIBLE);
                                        dividerBlue.setVisibility(View.VISIBLE);
                                        titleTv.setText(finalTitle);
                                    }
                                    summaryTv.setText(finalContent);

                                    // The left button gets label 0 and answers with buttonIndex 0.
                                    // The right button gets label 1 and answers with buttonIndex
                                    // 1.
                                    leftTv.setText(finalButtonLabels.optString(0));
                                    leftTv.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("code", 0);
                                            jsonObject.put("message", "");
                                            // Pressing "No" in the ["No","Yes"] example sends
                                            // {"code":0,"message":"","buttonIndex":0}.
                                            jsonObject.put("buttonIndex", 0);

                                            if (wrapper != null) {
                                                wrapper.success(jsonObject);
                                            }
                                        } catch (Exception e) {
                                            PluginUtils.error(wrapper, -1, e.getMessage());
                                        }
                                    });

                                    rightTv.setText(finalButtonLabels.optString(1));
                                    rightTv.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("code", 0);
                                            jsonObject.put("message", "");
                                            jsonObject.put("buttonIndex", 1);

                                            if (wrapper != null) {
                                                wrapper.success(jsonObject);
                                            }
                                        } catch (Exception e) {
                                            PluginUtils.error(wrapper, -1, e.getMessage());
                                        }
                                    });
                                }
                            });
                            // view_plugin_confirm must supply btn_left and btn_right in addition
                            // to the ids shared with the alert layout.
                            dialog.show(activity, R.layout.view_plugin_confirm);
                        }
                    } catch (Exception e) {
                        PluginUtils.error(wrapper, -1, e.getMessage());
                    }
                });
                break;
            }
            case "prompt": {
                runOnUiThread(() -> {
                    try {
                        String title = "";
                        String content = "";

                        JSONArray buttonLabels = null;

                        JSONObject params = args.optJSONObject(0);
                        if (params != null) {
                            content = StringUtils.getNoneNullString(StringUtils.optString(params, "message"));
                            title = StringUtils.getNoneNullString(StringUtils.optString(params, "title"));

                            buttonLabels = params.optJSONArray("buttonLabels");
                        }
                        // Uses the same validation as confirm: a message and exactly two non-empty
                        // labels.
                        if (TextUtils.isEmpty(content) || buttonLabels == null || buttonLabels.length() != 2
                                || TextUtils.isEmpty(buttonLabels.optString(0))
                                || TextUtils.isEmpty(buttonLabels.optString(1))) {
                            PluginUtils.error(wrapper, -1, "");
                        } else {
                            PluginDialog dialog = new PluginDialog();
                            final String finalTitle = title;
                            final String finalContent = content;
                            final JSONArray finalButtonLabels = buttonLabels;
                            dialog.setBindViewListener(alertDialog -> {
                                if (alertDialog != null) {
                                    // 对话框关闭后稍作延迟再收起软键盘
                                    alertDialog.setOnDismissListener(dismissedDialog ->
                                            new Handler(Looper.getMainLooper()).postDelayed(
                                                    () -> SoftKeyboardUtil.hideSoftKeyboard(activity), 50));

                                    TextView titleTv = alertDialog.findViewById(R.id.title);
                                    View dividerBlue = alertDialog.findViewById(R.id.divider_blue);
                                    TextView summaryTv = alertDialog.findViewById(R.id.summary);
                                    TextView leftTv = alertDialog.findViewById(R.id.btn_left);
                                    TextView rightTv = alertDialog.findViewById(R.id.btn_right);

                                    // The field is looked up once at bind time. Both click
                                    // handlers read its text when clicked, so the result holds
                                    // whatever the user typed.
                                    EditText valueEt = alertDialog.findViewById(R.id.value);

                                    if (TextUtils.isEmpty(finalTitle)) {
                                        titleTv.setVisibility(View.GONE);
                                        dividerBlue.setVisibility(View.GONE);
                                    } else {
                                        titleTv.setVisibility(View.VISIBLE);
                                        dividerBlue.setVisibility(View.VISIBLE);
                                        titleTv.setText(finalTitle);
                                    }
                                    summaryTv.setText(finalContent);

                                    leftTv.setText(finalButtonLabels.optString(0));
                                    leftTv.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("code", 0);
                                            jsonObject.put("message", "");
                                            jsonObject.put("buttonIndex", 0);

                                            // For example, typing "abc" and pressing the right
                                            // button sends
                                            // {"code":0,"message":"","buttonIndex":1,"value":"abc"}.
                                            jsonObject.put("value", valueEt.getText().toString());

                                            if (wrapper != null) {
                                                wrapper.success(jsonObject);
                                            }
                                        } catch (Exception e) {
                                            PluginUtils.error(wrapper, -1, e.getMessage());
                                        }
                                    });

                                    rightTv.setText(finalButtonLabels.optString(1));
                                    rightTv.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("code", 0);
                                            jsonObject.put("message", "");
                                            jsonObject.put("buttonIndex", 1);

                                            jsonObject.put("value", valueEt.getText().toString());

                                            if (wrapper != null) {
                                                wrapper.success(jsonObject);
                                            }
                                        } catch (Exception e) {
                                            PluginUtils.error(wrapper, -1, e.getMessage());
                                        }
                                    });
                                }
                            });
                            // view_plugin_prompt must contain a value EditText besides the confirm
                            // ids. The dismiss listener set in the bind step hides the keyboard
                            // after either button closes the dialog.
                            dialog.show(activity, R.layout.view_plugin_prompt);
                        }
                    } catch (Exception e) {
                        PluginUtils.error(wrapper, -1, e.getMessage());
                    }
                });
                break;
            }
            case "toast": {
                runOnUiThread(() -> {
                    try {
                        String text = "";
                        // duration is treated as milliseconds and defaults to 0, which selects the
                        // short toast.
                        int duration = 0;

                        JSONObject params = args.optJSONObject(0);
                        if (params != null) {
                            text = StringUtils.getNoneNullString(StringUtils.optString(params, "text"));
                            duration = params.optInt("duration", 0);
                        }
                        // Only the empty-text path answers the wrapper. A shown toast sends no
                        // success.
                        if (TextUtils.isEmpty(text)) {
                            PluginUtils.error(wrapper, -1, "");
                        } else {
                            // Android toasts offer only two lengths, so the value is bucketed. For
                            // example, 2000 gives LENGTH_SHORT and 3000 gives LENGTH_LONG.
                            if (duration <= 2000) {
                                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        PluginUtils.error(wrapper, -1, e.getMessage());
                    }
                });
                break;
            }
            case "actionSheet": {
                // Unlike alert, confirm and prompt, this action validates on the calling thread
                // and posts only the dialog work, so parameter errors are reported at once.
                try {
                    String title = "";
                    String cancelButton = "";
                    JSONArray otherButtons = null;

                    JSONObject params = args.optJSONObject(0);
                    if (params != null) {
                        title = StringUtils.getNoneNullString(StringUtils.optString(params, "title"));
                        cancelButton = StringUtils.getNoneNullString(StringUtils.optString(params, "cancelButton"));
                        otherButtons = params.optJSONArray("otherButtons");
                    }

                    // A non-empty title is required. The cancel label has a default and never
                    // makes the call invalid.
                    boolean isInvalid = TextUtils.isEmpty(title);
                    if (TextUtils.isEmpty(cancelButton)) {
                        // An absent or empty cancelButton falls back to the localised "cancel"
                        // string.
                        cancelButton = activity.getString(R.string.cancel);
                    }
                    if (otherButtons == null || otherButtons.length() == 0) {
                        isInvalid = true;
                    } else {
                        // Any empty label rejects the whole call. For example, ["Copy",""] fails,
                        // while ["Copy","Share"] passes.
                        for (int i = 0; i < otherButtons.length(); i ++) {
                            if (TextUtils.isEmpty(otherButtons.optString(i))) {
                                isInvalid = true;
                                break;
                            }
                        }
                    }
                    if (isInvalid) {
                        PluginUtils.error(wrapper, -1, "");
                    } else {
                        final String finalTitle = title;
                        final JSONArray finalOtherButtons = otherButtons;
                        final String finalCancelButton = cancelButton;
                        runOnUiThread(() -> {
                            PluginDialog dialog = new PluginDialog();
                            dialog.setBindViewListener(alertDialog -> {
                                if (alertDialog != null) {
                                    TextView titleTv = alertDialog.findViewById(R.id.title);
                                    titleTv.setText(finalTitle);

                                    ListView itemList = alertDialog.findViewById(R.id.itemList);
                                    // The adapter reads the labels straight from the same
                                    // JSONArray, so list positions match indexes in otherButtons.
                                    itemList.setAdapter(new ActionSheetAdapter(activity, finalOtherButtons));
                                    itemList.setOnItemClickListener((parent, v, position, id) -> {
                                        dialog.dismiss();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("code", 0);
                                            jsonObject.put("message", "");
                                            // buttonIndex is the tapped row. For example, tapping
                                            // "Share" in ["Copy","Share"] sends 1.
                                            jsonObject.put("buttonIndex", position);

                                            if (wrapper != null) {
                                                wrapper.success(jsonObject);
                                            }
                                        } catch (Exception e) {
                                            PluginUtils.error(wrapper, -1, e.getMessage());
                                        }
                                    });

                                    TextView bottomButton = alertDialog.findViewById(R.id.btn_bottom);
                                    bottomButton.setText(finalCancelButton);
                                    bottomButton.setOnClickListener(v -> {
                                        dialog.dismiss();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("code", 0);
                                            jsonObject.put("message", "");
                                            // The cancel button reports -1, which cannot clash
                                            // with a list index.
                                            jsonObject.put("buttonIndex", -1);

                                            if (wrapper != null) {
                                                wrapper.success(jsonObject);
                                            }
                                        } catch (Exception e) {
                                            PluginUtils.error(wrapper, -1, e.getMessage());
                                        }
                                    });
                                }
                            });
                            // view_plugin_action_sheet must provide the title, itemList and
                            // btn_bottom ids used above.
                            dialog.show(activity, R.layout.view_plugin_action_sheet);
                        });
                    }
                } catch (Exception e) {
                    PluginUtils.error(wrapper, -1, e.getMessage());
                }
                break;
            }
        }
        return true;
    }

    /*
     * Adapter
     * */
    public static class Holder {
        /**
         * Filled once when a row is inflated and stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        public TextView textView;
    }

    /**
     * Serves one row per label in the action sheet. getItem is not used for data; rows read their
     * text straight from the array by position.
     */
    static class ActionSheetAdapter extends BaseAdapter {

        private final JSONArray array;
        private final Context context;

        public ActionSheetAdapter(Context context, JSONArray array) {
            this.array = array;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty array yields zero rows, so the list draws nothing rather than
            // calling length() on null.
            if (PluginUtils.isJsonArrayEmpty(array)) {
                return 0;
            }
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            // Always null. The click handler works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, and it is the value sent back as buttonIndex.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when the ListView has none to recycle. Otherwise the
            // Holder saved in the row's tag is reused.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_plugin_action_sheet_list_item, parent, false);
                holder.textView = convertView.findViewById(R.id.itemLabel);
                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Guards against a null array and an out-of-range position, which leave the recycled
            // row's old text in place. Missing or null labels show as empty text.
            if (array != null) {
                if (position < array.length()) {
                    holder.textView.setText(StringUtils.getNoneNullString(array.optString(position, "")));
                }
            }
            return convertView;
        }
    }


}
