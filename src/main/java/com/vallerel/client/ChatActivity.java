/*
 * Shows a one-to-one chat with the account passed in the EXTRA_USER_ID extra and sends text
 * messages to it. The shown list is rebuilt from the SDK conversation on create, on resume, after
 * each send, and when a message from this peer arrives, and every rebuild also marks the
 * conversation read. The message listener is registered only between onResume and onPause, so
 * messages that arrive while paused appear through the reload on the next resume. ChatAdapter
 * reads the shared messages list directly, so it may only change on the UI thread and must be
 * followed by notifyDataSetChanged.
 */
package com.vallerel.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.common.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面：extra "userId" 为对方帐号。显示会话消息，发送文字。
 */
public class ChatActivity extends BaseAppCompatActivity {
    private EaseTitleBar titleBar;
    private ListView listView;
    private EditText sendText;
    private Button sendButton;
    private String peer;
    /**
     * Backing list for ChatAdapter, refilled by loadMessages in the order the conversation returns
     * the messages; the last item is the one scrolled to.
     */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private ChatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // peer is null when the extra is missing, which is why the listener and the adapter
        // compare with peer != null first.
        peer = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.list);
        sendText = (EditText) findViewById(R.id.et_sendmessage);
        sendButton = (Button) findViewById(R.id.btn_send);

        // 标题：对方昵称，没有则显示帐号
        EaseUser user = EaseUserUtils.getUserInfo(peer);
        // Only a null nickname falls back to the account; an empty nickname is still used as the
        // title, unlike in CallReceiver.
        String title = (user != null && user.getNickname() != null) ? user.getNickname() : peer;
        titleBar.setTitle(title);
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.ease_mm_title_back);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The adapter must be set before this call because loadMessages calls notifyDataSetChanged
        // on it; onResume, which runs next, loads the list again.
        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        loadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    private void send() {
        String text = sendText.getText().toString();
        // Text that is only whitespace is ignored, but any other text is sent untrimmed, so "  hi
        // " goes out with its spaces.
        if (text.trim().isEmpty()) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, peer);
        EMClient.getInstance().chatManager().sendMessage(message);
        sendText.setText("");
        // Reload so the list shows the sent message in its place in the conversation.
        loadMessages();
        // 会话还不存在时也显示刚发送的消息
        if (!messages.contains(message)) {
            messages.add(message);
            adapter.notifyDataSetChanged();
            // Scroll to the message just added at the end.
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * 从会话重新加载消息，并标记为已读（会话可能还不存在）
     */
    private void loadMessages() {
        messages.clear();
        // getConversation can return null before any message has been exchanged; the list then
        // stays empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(peer);
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
            // Every reload, including one from the listener, marks the messages read, so messages
            // seen while the chat is open don't stay unread.
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
        if (messages.size() > 0) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * 回调不在 UI 线程，经 runOnUiThread 刷新
     */
    private EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                // Only messages from this peer trigger a reload, and the break limits it to one
                // per batch; three messages from the peer in one callback give a single reload.
                if (peer != null && peer.equals(message.getFrom())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMessages();
                        }
                    });
                    break;
                }
            }
        }

        // Command, read, delivered and change callbacks are no-ops, so read and delivery states
        // are not shown.
        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since messages carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView text = (TextView) convertView.findViewById(R.id.message);
            EMMessage message = messages.get(position);
            // Rows from the peer get the peer's name through AppContext; every other message,
            // including the ones sent from here, is labelled "我".
            if (peer != null && peer.equals(message.getFrom())) {
                AppContext.setUserName(ChatActivity.this, peer, name);
            } else {
                name.setText("我");
            }
            // Shares ConversationFragment's text rule, so non-text bodies show their toString.
            text.setText(ConversationFragment.messageText(message));
            return convertView;
        }
    }
}
