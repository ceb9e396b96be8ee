/*
 * Home screen with two buttons: the image button starts ImageResizer and the video button starts
 * VideoResizer, each opening on top of this screen.
 */
package com.torrilia.imagevideoresizer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        findViewById(R.id.image).setOnClickListener(view -> startActivity(new Intent(this, ImageResizer.class)));
        findViewById(R.id.video).setOnClickListener(view -> startActivity(new Intent(this, VideoResizer.class)));
    }
}
