package com.norvonor.gpa;

import android.content.Context;

import com.google.gson.Gson;
import com.norvonor.gpa.bean.PackageConfigBean;
import com.norvonor.utils.MetaDataUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the package config shipped in assets into AppConstants.config (its link is the home page),
 * and the backend's address from the manifest meta-data df_backend_url.
 */
public class AppConfigLoader {
    public static final String CONFIG_ASSET = "app_config.json";
    public static String homeUrl;
    public static String backendUrl;

    public static void load(Context context) throws IOException {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_ASSET), StandardCharsets.UTF_8)) {
            AppConstants.config = new Gson().fromJson(reader, PackageConfigBean.class);
        }
        homeUrl = AppConstants.config.getLink();
        backendUrl = MetaDataUtils.getMetaData(context, "df_backend_url");
    }
}
