/*
 * Shows the Rong IM conversation list unchanged; onCreateView only defers to the inherited
 * implementation, so all layout and data come from ConversationListFragment.
 */
package com.obvatro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.fragment.ConversationListFragment;

public class ChatListFragment extends ConversationListFragment {

	/**
	 * The inherited conversation list; ConversationListActivity hosts this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
