/*
 * Shows one video in a VideoView with standard playback controls, starting playback as soon as the
 * screen is created.
 */
package com.lanvaria.Layouts.Activitys;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.R;

/**
 * Plays the video whose address comes in the extra URL_VIDEO.
 */
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        VideoView videoView = findViewById(R.id.videoView);

        MediaController mediaController = new MediaController(this);
        // Anchoring ties the controller's position to the video view, so its controls appear over
        // the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // Uri.parse rejects null, so starting this screen without the URL_VIDEO extra makes
        // getStringExtra return null and onCreate throws.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL_VIDEO")));
        videoView.start();
    }
}
