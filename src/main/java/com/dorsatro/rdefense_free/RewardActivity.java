/*
 * Shows the rewards screen, where the player spends reward points on unlocks and upgrades.
 * onCreate builds one table row per reward, each with a text view and a button, and keeps both in
 * reward_ui by reward index. Clicks are routed by view id: the back button, like the Back key,
 * returns to the title screen, and reward buttons carry ids of 32768 plus their index and go to
 * applyUpgrade. After a successful purchase the point title and every row are rebuilt, because
 * spending points can change which rewards are still affordable.
 */
package com.dorsatro.rdefense_free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class RewardActivity extends Activity implements View.OnClickListener {
    //---------------------------------------
    // Member variables
    
    private RewardUI[] reward_ui;
    
    
    
    //---------------------------------------
    // ACTIVITY LIFECYCLE
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewards);

        SDBackup.init(this);  // make sure initialized
        RewardData.init(getResources());
        
        Button back_button = (Button)findViewById(R.id.go_back);
        back_button.setOnClickListener(this);
        
        setRewardTitle();
        // reward_ui, which onClick indexes, is only filled by this call.
        addRewards();
        
    } //onCreate()
    
    
    private void addRewards()
    {
        reward_ui = new RewardUI[RewardData.REWARD_COUNT];
        
        // manually add views for everything
        TableLayout list = (TableLayout) findViewById(R.id.rewards_table);
        for (int idx=0; idx < RewardData.REWARD_COUNT; ++idx) {
            TableRow tr = createReward(idx);
            list.addView(tr);
            // The row's params exist only after addView, which creates them for the parent; the
            // cast works because TableLayout.LayoutParams extends LinearLayout.LayoutParams.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)tr.getLayoutParams();
            layout.leftMargin = 5;
            layout.rightMargin = 5;
            layout.bottomMargin = 5;
            layout.topMargin = 5;
        }
    } //addRewards()
    
    
    private TableRow createReward(int reward_idx)
    {
        TableRow tr = new TableRow(this);
        
        TextView tv = new TextView(this);
        tr.setGravity(Gravity.CENTER_VERTICAL);
        tr.addView(tv);
        
        // The text view has weight 10 and the button has none, so the text takes the row's spare
        // width.
        LinearLayout.LayoutParams tv_params = (LinearLayout.LayoutParams)tv.getLayoutParams();
        tv_params.weight = 10;
        
        Button b = new Button(this);
        // Reward 2 gets id 32770. onClick matches this id, and applyUpgrade rebuilds the same
        // number to find the button.
        b.setId(32768 + reward_idx);
        b.setText(getResources().getString(R.string.upgrade));
        tr.addView(b);
        b.setOnClickListener(this);
        
        reward_ui[reward_idx] = new RewardUI(b, tv);
        // setup fills the text and enabled state; applyUpgrade calls it again for every row after
        // a purchase.
        reward_ui[reward_idx].setup(reward_idx, getResources());
        
        return tr;
    } //createReward()
    
    
    private void setRewardTitle()
    {
        TextView reward_title = (TextView)findViewById(R.id.reward_title);
        long reward_points = RewardData.getRewardPoints();
        reward_title.setText(getResources().getString(R.string.ra_reward_points, 
                NumberFormatter.format(reward_points)));
    } //setRewardTitle()
    
    
    //---------------------------------------
    // EVENT HANDLING
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.go_back:
            Intent i = new Intent(this, TitleActivity.class);
            startActivity(i);
            finish();
            break;
        // Linear search over the reward buttons; an id that matches none of them does nothing.
        default:
            // loop thru reward UI and see which was clicked
            for (int idx=0; idx < RewardData.REWARD_COUNT; idx++) {
                if (id == reward_ui[idx].button.getId()) {
                    applyUpgrade(idx);
                    break;
                }
            }
        }
    } //onClick()
    
    
    private void applyUpgrade(int reward_idx)
    {
        // Make final adjustments to upgrade button if you're already at max level
        //
        if ( RewardData.rewardLevel(reward_idx) >= 2 ) {
            // Just disable upgrade button and show the upgrade message
            Button upgrade_button = (Button)findViewById(32768 + reward_idx);
            upgrade_button.setEnabled(false);
            TextView desc = (TextView)findViewById(R.id.reward_description);
            desc.setText(getResources().getString(R.string.ra_upgrade_message));
            
        } else {
            // When tryReward returns false nothing is refreshed, so the screen keeps its old
            // points and rows.
            if (RewardData.tryReward(reward_idx)) {
                setRewardTitle();   // we have less points
                // Every row is rebuilt, not just the clicked one, since a lower point total can
                // make other rewards unaffordable (cost above points).
                for (int idx=0; idx < RewardData.REWARD_COUNT; idx++) {
                    reward_ui[idx].setup(idx, getResources());
                }
            }
        }
    } //applyUpgrade()

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // back key returns to the title screen
            Intent i = new Intent(this, TitleActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } //onKeyDown()
    
    
    //---------------------------------------
    // Support Classes/Methods
    
    
    //---------------------------------------
    private static class RewardUI {
        Button button;
        TextView text_view;
        
        public RewardUI(Button b, TextView tv) {
            button = b;
            text_view = tv;
        }
        
        public void setup(int reward_idx, Resources res) {
            // Set button name and status based on levels, etc.
            long cost = RewardData.nextLevelRewardCost(reward_idx);
            
            // first enable all buttons, then maybe disable
            boolean unlockable = RewardData.isUnlockable(reward_idx);
            // An unlockable reward counts as done once its level is above 0; rewards that are not
            // unlockable never count as maxed here.
            boolean max_level = unlockable && RewardData.rewardLevel(reward_idx) > 0;
            boolean enabled = true;
            // A non-null result marks the reward as blocked: its text is shown in brackets and the
            // button is disabled.
            String blocked_by = RewardData.isBlocked(reward_idx, res);
            
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(RewardData.name(reward_idx));
            int mark = span.length();
            // The name is yellow and bold. The status bracket gets a light blue span from mark to
            // its end, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking either
            // span.
            span.setSpan(new ForegroundColorSpan(0xffffff00), 0, mark, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, mark, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            if (blocked_by != null) {
                button.setText(res.getString(R.string.blocked));
                span.append("   [" + blocked_by);
                span.append("]\n   ");
                
            } else if (unlockable) {
                button.setText(res.getString(R.string.unlock));
                if (max_level) {
                    span.append("   ["+res.getString(R.string.unlocked));
                } else {
                    span.append("  " + "["+res.getString(R.string.points)+": ");
                    span.append(NumberFormatter.format(cost));
                }
                span.append("]\n   ");
                
            } else {
                span.append("   [" + res.getString(R.string.level_abbr)+": ");
                // The stored level is shown plus one, so level 0 displays as 1.
                span.append(NumberFormatter.format(RewardData.rewardLevel(reward_idx)+1));
                span.append("  " + res.getString(R.string.points)+": ");
                span.append(NumberFormatter.format(cost));
                span.append("]\n   ");
            }
            
            span.setSpan(new ForegroundColorSpan(0xffa0a0ff),  mark, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appended after the blue span ends, so the next-level text keeps the view's default
            // color.
            span.append(RewardData.nextLevelRewardString(reward_idx));
            text_view.setText(span);
            
            // Disabled when maxed, unaffordable or blocked; a cost of 500 with 400 points disables
            // it, while a blocked row still shows the Blocked label.
            if ( max_level || 
                 cost > RewardData.getRewardPoints() ||
                 blocked_by != null
            ) {
                enabled = false;
            }
            button.setEnabled(enabled);
        } //setup()
        
    } //class RewardUI
    
    
} //class RewardActivity
