/*
 * Shows a screen asking the user to log in, whose only button opens InstaLogin; this activity
 * stays on the back stack beneath it.
 */
package net.selbezo.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActionNeed extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_action_need);

        findViewById(R.id.loginWithInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActionNeed.this, InstaLogin.class));
            }
        });
    }
}
