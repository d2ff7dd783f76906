package com.fennoria.hogwartsbooksv2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The game screen: no game is available yet, so it only says so.
 */
public class GameContainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set; no game logic runs on this screen.
        setContentView(R.layout.activity_game_container);
    }
}
