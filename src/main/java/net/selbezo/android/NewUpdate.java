/*
 * Shows an update notice whose message and link come from the launching intent. The update button
 * opens the link with ACTION_VIEW and closes this screen. The not-now button is shown only when
 * the update is not forced, and it opens Dashboard.
 */
package net.selbezo.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NewUpdate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_update);

        TextView updateMessage = (TextView) findViewById(R.id.updateMessage);
        TextView notNowButton = (TextView) findViewById(R.id.nowNowButton);
        Button updateNowButton = (Button) findViewById(R.id.updateNow);

        Intent lastIntent = getIntent();
        // Without a message extra nothing is filled in or wired, so neither button responds.
        if (lastIntent.hasExtra("message")) {
            updateMessage.setText(lastIntent.getStringExtra("message"));
            final String updateLink = lastIntent.getStringExtra("updateLink");
            // A missing isForceUpdate extra counts as forced, so the not-now button is hidden.
            if (lastIntent.getBooleanExtra("isForceUpdate", true)) {
                notNowButton.setVisibility(View.GONE);
            } else {
                notNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This screen is not finished, so it stays beneath Dashboard on the back
                        // stack.
                        startActivity(new Intent(NewUpdate.this, Dashboard.class));
                    }
                });
            }
            updateNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink)));
                    finish();
                }
            });
        }
    }
}
