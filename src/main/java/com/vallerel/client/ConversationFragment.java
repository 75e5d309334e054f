/*
 * Lists every IM conversation the SDK knows, with the conversation whose last message is newest
 * first, and opens ChatActivity with the conversation id as the peer when a row is tapped. refresh
 * rebuilds the shared conversations list that ConversationAdapter reads and runs when the view is
 * created, on resume, and from other classes, since it is public. messageText turns a message body
 * into display text and also serves ChatActivity's rows.
 */
package com.vallerel.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.vallerel.common.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 消息 tab: the IM conversations, newest last message first. A tap opens ChatActivity.
 */
public class ConversationFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "agrs1";
    View inflaterView;
    protected EaseTitleBar titleBar;
    private ListView listView;
    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;

    public static ConversationFragment newInstance(String param1) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so data travels
     * in the arguments bundle that newInstance sets.
     */
    public ConversationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.fragment_conversation, container, false);
        titleBar = (EaseTitleBar) inflaterView.findViewById(R.id.title_bar);
        titleBar.setTitle("消息");
        listView = (ListView) inflaterView.findViewById(R.id.list);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes conversations in the order of the last refresh, which is
                // the order the adapter drew.
                EMConversation conversation = conversations.get(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The conversation id is passed as the peer account that ChatActivity chats with.
                intent.putExtra(EaseConstant.EXTRA_USER_ID, conversation.conversationId());
                startActivity(intent);
            }
        });
        // The first load happens here because refresh returns early until the adapter exists.
        refresh();
        return inflaterView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 重新加载会话列表（收到新消息时由 MainNavigationBarActivity 在 UI 线程调用）
     */
    public void refresh() {
        // The tab may have been removed, so its view may not exist now.
        if (adapter == null || getActivity() == null) {
            return;
        }
        // The list is rebuilt from scratch, so no entry from an earlier refresh survives.
        conversations.clear();
        Map<String, EMConversation> all = EMClient.getInstance().chatManager().getAllConversations();
        // A null map leaves the list empty rather than failing.
        if (all != null) {
            conversations.addAll(all.values());
        }
        // Sorts newest first: last messages at times 100 and 200 put the 200 conversation on top.
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = lastTime(a);
                long tb = lastTime(b);
                // Compares instead of subtracting, since a long difference cast to int could flip
                // sign.
                return ta == tb ? 0 : (ta < tb ? 1 : -1);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        // A conversation without a last message gets time 0 and sorts after all others.
        return last == null ? 0 : last.getMsgTime();
    }

    /**
     * 消息内容：文本消息取其文字，其它取 body 的字符串
     */
    static String messageText(EMMessage message) {
        // A null message or body yields an empty string, so a conversation with no last message
        // shows a blank line.
        if (message == null || message.getBody() == null) {
            return "";
        }
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        // Non-text bodies show whatever their toString returns.
        return message.getBody().toString();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_conversation, parent, false);
            }
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView message = (TextView) convertView.findViewById(R.id.message);
            EMConversation conversation = conversations.get(position);
            String peer = conversation.conversationId();
            // Avatar and name are looked up by the conversation id, the same account ChatActivity
            // is given.
            AppContext.setUserAvatar(getActivity(), peer, avatar);
            AppContext.setUserName(getActivity(), peer, name);
            message.setText(messageText(conversation.getLastMessage()));
            return convertView;
        }
    }
}
