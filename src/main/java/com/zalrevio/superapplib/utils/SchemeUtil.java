/*
 * Classifies the data URI of the intent that opened an activity by its path, and checks action
 * URLs against three action constants. parseScheme returns a Scheme holding the URI and a Type.
 * checkYzsActionWhite matches against a list filled in a static block. execAction repeats the same
 * three comparisons directly, without the list.
 */
package com.zalrevio.superapplib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class SchemeUtil {
    public static final String LINK = "/h5/link/";
    public static final String CONTACT = "/contact/";
    public static final String PUSH = "/push/";
    /**
     * Filled once when the class loads and only read afterwards, by checkYzsActionWhite.
     */
    private static ArrayList<String> yzsActionWhiteList = new ArrayList<>();
    static {
        yzsActionWhiteList.add(YZS_ACTION.SCHEDULE_DETAIL.value());
        yzsActionWhiteList.add(YZS_ACTION.WRITE_REPORT.value());
        yzsActionWhiteList.add(YZS_ACTION.REPORT_DETAIL.value());
    }
    public enum Type {
        LINK("h5/link/"), CONTACT("contact/"), DEFAULT(""), PUSH("push/");

        private String value = "";

        Type(String v) {
            this.value = v;
        }

        public String value() {
            return this.value;
        }
    }

    public static class Scheme {
        public Uri uri;
        /**
         * Stays DEFAULT when the activity, the intent or the URI is missing, or when the path
         * matches none of the constants.
         */
        public Type type = Type.DEFAULT;
    }

    public static Scheme parseScheme(Activity activity) {
        Scheme scheme = new Scheme();

        if (activity == null) return scheme;

        Intent intent = activity.getIntent();

        if (intent == null) return scheme;

        Uri uri = intent.getData();
        scheme.uri = uri;

        if (uri != null) {
            String path = StringUtils.getNoneNullString(uri.getPath());
            // Appending a slash lets both /h5/link and /h5/link/ match LINK. The match is
            // whole-path and case-insensitive, so /h5/link/extra stays DEFAULT.
            if (!path.endsWith("/")) {
                path = path + "/";
            }

            if (LINK.equalsIgnoreCase(path)) {
                scheme.type = Type.LINK;
            } else if (CONTACT.equalsIgnoreCase(path)) {
                scheme.type = Type.CONTACT;
            } else if (PUSH.equalsIgnoreCase(path)) {
                scheme.type = Type.PUSH;
            }
        }

        return scheme;
    }


    public static boolean checkYzsActionWhite(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        Uri uri  = Uri.parse(url);
        String pathSeg =uri.getScheme()+"://"+uri.getAuthority()+uri.getPath();
        for(int i=0;i<yzsActionWhiteList.size();i++){
            String action = StringUtils.getNoneNullString(yzsActionWhiteList.get(i));

            if(action.equalsIgnoreCase(pathSeg)){
                return true;
            }
        }
        return false;
    }

    public static boolean execAction(Activity activity, String actionUrl) {
        try {
            if (activity == null || TextUtils.isEmpty(actionUrl)) {
                return false;
            }

            Uri uri = Uri.parse(actionUrl);

            String pathSeg = uri.getScheme() + "://" + uri.getAuthority() + uri
                    .getPath();

            // The result depends only on whether the URL names one of the three actions, using the
            // same comparison as the whitelist check.
            return YZS_ACTION.SCHEDULE_DETAIL.value().equalsIgnoreCase(pathSeg) ||
                    YZS_ACTION.WRITE_REPORT.value().equalsIgnoreCase(pathSeg) ||
                    YZS_ACTION.REPORT_DETAIL.value().equalsIgnoreCase(pathSeg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
