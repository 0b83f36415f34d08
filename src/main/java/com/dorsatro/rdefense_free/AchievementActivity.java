/*
 * Shows a screen listing every achievement with its earned state, and leads back to the title
 * screen. onCreate inflates the layout and initialises SDBackup and AchievementData. It then fills
 * the title with the point count and builds one table row per achievement; the AchievementData
 * reads in setAchievementTitle and addAchievements depend on that init coming first. Each row
 * pairs a styled name-and-description text with an earned or pending image. The back button and
 * the hardware Back key both start TitleActivity and finish this activity.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class AchievementActivity
    extends Activity
    implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede every findViewById below, which looks up views in this layout.
        setContentView(R.layout.rewards);

        // Setup static data.
        SDBackup.init(this);
        AchievementData.init(getResources());

        // Setup buttons.
        Button back_button = (Button)findViewById(R.id.go_back);
        back_button.setOnClickListener(this);

        setAchievementTitle();

        // Setup text.
        TextView tv = (TextView)findViewById(R.id.reward_description);
        tv.setText(getResources().getString(R.string.achievement_activity_description));

        addAchievements();
    }

    private void addAchievements() {
        TableLayout list = (TableLayout)findViewById(R.id.rewards_table);

        // AchievementData must answer isAchieved, getName and getDescription for every index below
        // ACHIEVEMENT_COUNT.
        for (int idx = 0; idx < AchievementData.ACHIEVEMENT_COUNT; ++idx) {
            TableRow tr = createAchievement(idx);
            // Margins are set after addView because the row only has layout parameters once it is
            // added to the table. The cast holds because TableLayout's row parameters extend
            // LinearLayout's, and the values are pixels, so each row gets 5 px on every side.
            list.addView(tr);

            LinearLayout.LayoutParams layout
                = (LinearLayout.LayoutParams)tr.getLayoutParams();
            layout.leftMargin = 5;
            layout.rightMargin = 5;
            layout.bottomMargin = 5;
            layout.topMargin = 5;
        }
    }

    private TableRow createAchievement(int idx) {
        // Select achievement image.
        int image_id = 0;
        if (AchievementData.isAchieved(idx)) {
            image_id = R.drawable.achievement_earned;
        } else {
            image_id = R.drawable.achievement_pending;
        }

        // Setup table row.
        TableRow tr = new TableRow(this);
        TextView tv = new TextView(this);
        tr.setGravity(Gravity.CENTER_VERTICAL);

        // Setup text.
        setupAchievementText(tv, idx);
        // Adding the text first gives it layout parameters to adjust below.
        tr.addView(tv);

        // Increase weight of description.
        LinearLayout.LayoutParams layout
            = (LinearLayout.LayoutParams)tv.getLayoutParams();
        // The image is added with default weight 0, so the text takes all the row width the image
        // leaves over.
        layout.weight = 10.f;

        // Setup image.
        ImageView iv = new ImageView(this);
        iv.setImageResource(image_id);
        tr.addView(iv);

        return tr;
    }

    private void setupAchievementText(TextView tv, int idx) {
        SpannableStringBuilder span = new SpannableStringBuilder();

        // Setup appearance of name.
        int color;
        if (AchievementData.isAchieved(idx)) {
            color = Color.YELLOW;
        } else {
            color = Color.GRAY;
        }

        // Append and stylize name.
        span.append(AchievementData.getName(idx));
        int mark = span.length();
        // Both spans cover only the name, [0, mark). With exclusive bounds, the description
        // appended after mark picks up neither the colour nor the bold.
        span.setSpan(new ForegroundColorSpan(color),
                     0, mark, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD),
                     0, mark, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Append description.
        span.append("\n   ");
        span.append(AchievementData.getDescription(idx));

        tv.setText(span);
    }

    private void setAchievementTitle() {
        TextView title = (TextView)findViewById(R.id.reward_title);

        int points = AchievementData.totalCount();

        Resources res = getResources();
        String points_string;
        // Only exactly one point uses the unformatted singular string. Every other value, zero
        // included, is formatted into the plural string, e.g. 3 is substituted into the plural
        // text.
        if (points == 1) {
            points_string
                = res.getString(R.string.achievement_activity_achievement_points_singular);
        } else {
            points_string
                = String.format(res.getString(
                                    R.string.achievement_activity_achievement_points_plural),
                                points);
        }

        title.setText(points_string);
    }

    /**
     * Only the back button registers this listener, so any click returns to the title screen.
     */
    public void onClick(View v) {
        Intent i = new Intent(this, TitleActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Consumes Back so that, instead of the default behaviour, it does the same return to
        // TitleActivity as the button; other keys go to the superclass.
        case KeyEvent.KEYCODE_BACK:
            Intent i = new Intent(this, TitleActivity.class);
            startActivity(i);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
