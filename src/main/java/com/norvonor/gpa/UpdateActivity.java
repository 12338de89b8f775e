/*
 * Screen that shows a newer version's name and notes from the JSON in the versionData extra. The
 * update button opens its download_url in whatever app views that address, and the close button or
 * unreadable input finishes the screen.
 */
package com.norvonor.gpa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.norvonor.tgzj.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the newer version from the backend's answer (extra versionData); update opens its
 * download address, close returns to the game.
 */
public class UpdateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        JSONObject version;
        try {
            // Text that isn't a JSON object ends the screen here, before any view is filled in.
            version = new JSONObject(getIntent().getStringExtra("versionData"));
        } catch (JSONException | NullPointerException e) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.update_version)).setText(getString(R.string.update_version, version.optString("version_name")));
        ((TextView) findViewById(R.id.update_notes)).setText(version.optString("notes"));
        // The click lambda reads the same parsed object, and optString gives "" for any key the
        // answer lacks.
        findViewById(R.id.update_ok).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("download_url")))));
        findViewById(R.id.update_close).setOnClickListener(v -> finish());
    }
}
