/*
 * Attaches a MediaController to a VideoView, anchored on that view, and starts playing the URL
 * from the launching intent inside onCreate.
 */
package net.selbezo.android;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a story video, given as the "video_link" extra, with the standard controls.
 */
public class PlayStoryVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_story_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_link")));
        // setVideoURI only queues the source. Calling start() before preparation finishes records
        // the request, and playback begins once the video is prepared.
        videoView.start();
    }
}
