/*
 * Shows the conversation_list layout and adds no behaviour of its own beyond BaseActivity.
 */
package com.obvatro.controller;

import android.os.Bundle;

import com.obvatro.R;

public class ConversationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list);

    }

}
