package com.jaltetor.iqss;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import fragments.ChatFragment;

/**
 * One complaint and its chat: the complaints screen's frame holding fragments.ChatFragment, which gets
 * this screen's extras (SELECTED_ID, CHAT_ID, NOTIFICATION, REOPEN_INTENT) as its arguments. Started without
 * a complaint (SELECTED_ID), it holds the user's complaints as the complaints screen does.
 */
public class ComplaintChatActivity extends CommentsScreen {

    @Override
    protected Fragment newFragment() {
        if (getIntent().getStringExtra("SELECTED_ID") == null) {
            return super.newFragment();
        }
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /** Up and home leave the chat for the screen below. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
