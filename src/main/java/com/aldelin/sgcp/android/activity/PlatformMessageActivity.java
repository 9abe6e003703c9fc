/*
 * Opens the message module named by the "name" extra. A message list is placed in content_frame,
 * as outbox or inbox. In write mode the editor is also pushed above the outbox list.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MessageListFragment;
import com.aldelin.sgcp.android.fragment.SendMessageEditFragment;

/**
 * 平台消息模块（InteractionFragment按模块名打开）：收件箱、发件箱，写消息时在发件箱之上打开编辑，发出后回到发件箱。
 * 消息详情、回复和转发都在content_frame中打开
 */
public class PlatformMessageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue);
		// After recreation the fragment manager restores the fragments itself, so adding them
		// again would create duplicates.
		if (savedInstanceState != null) {
			return;
		}
		String name = getIntent().getStringExtra("name");
		// Write mode applies when the extra matches the send-message label.
		boolean write = getString(R.string.txt_sendmessage).equals(name);
		MessageListFragment listFragment = new MessageListFragment();
		Bundle args = new Bundle();
		// For example, the outbox name gives listType true with the name unchanged, and the inbox
		// name gives false. Write mode lists the outbox under the outbox name.
		args.putBoolean("listType", write || getString(R.string.msg_module_outbox).equals(name));
		args.putString("name", write ? getString(R.string.msg_module_outbox) : name);
		listFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, listFragment).commit();
		// Committed after the list, and the editor goes on the back stack so that Back returns to
		// the outbox list.
		if (write) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, new SendMessageEditFragment());
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
}
