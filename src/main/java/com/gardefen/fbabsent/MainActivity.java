/*
 * Shows a full-screen vertical layout with one button whose click hands this activity to
 * FacebookAbsent.init, starting the delayed SDK setup and retention events.
 */
package com.gardefen.fbabsent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        layout.setOrientation(LinearLayout.VERTICAL);

        Button btLogin = new Button(this);
        btLogin.setText("登录");
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity itself is passed because init casts its argument to Activity; each
                // click schedules another setup pass.
                FacebookAbsent.init(MainActivity.this);
            }
        });
        layout.addView(btLogin);

        setContentView(layout);
    }
}
