package com.norvonor.gpa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvonor.tgzj.R;

/**
 * Hands the shared title, description and link (extras shareTitle, shareDescription, shareUrl) to
 * the system's share sheet, then leaves with share_out.
 */
public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("shareTitle");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("shareDescription") + "\n" + intent.getStringExtra("shareUrl"));
        startActivity(Intent.createChooser(send, title));
        finish();
        overridePendingTransition(0, R.anim.share_out);
    }
}
