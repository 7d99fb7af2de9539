package com.tapcrowd.app.modules;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tapcrowd.app.utils.ImageLoader;

/** Shows the images of the "urls" extra (comma separated), with a close button when "showClose" is set. */
public class Gallery extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String url : getIntent().getStringExtra("urls").split(",")) {
            ImageView image = new ImageView(this);
            layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            ImageLoader.displayImage(image, url.trim());
        }
        if (getIntent().getBooleanExtra("showClose", false)) {
            Button close = new Button(this);
            close.setText(android.R.string.ok);
            close.setOnClickListener(v -> finish());
            layout.addView(close);
        }
        setContentView(layout);
    }
}
