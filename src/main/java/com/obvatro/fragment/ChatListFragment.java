package com.obvatro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.fragment.ConversationListFragment;

public class ChatListFragment extends ConversationListFragment {

	/**
	 * Returns a placeholder text view instead of the inherited conversation list view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setText("第一页");
		return textView;

	}
}
