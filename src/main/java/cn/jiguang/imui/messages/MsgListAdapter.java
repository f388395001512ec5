/*
 * Holds the shown messages in arrival order and serves them to a RecyclerView. addToEnd is the way
 * in: it looks a message up by msgId, appends only new non-event messages, and routes event
 * messages to the extend of the message they name instead of listing them. The view type is the
 * message type's ordinal, which onCreateViewHolder turns back into the type to choose a layout and
 * holder. onBindViewHolder then hands the message to that holder, which reads the adapter's image
 * loader and listeners through the getters.
 */
package cn.jiguang.imui.messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IEventAcceptMsg;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IReceiveEvent;
import cn.jiguang.imui.messages.viewholder.AvatarViewHolder;
import cn.jiguang.imui.messages.viewholder.GameViewHolder;
import cn.jiguang.imui.messages.viewholder.ReceiveFirstCardHolder;
import cn.jiguang.imui.messages.viewholder.ReceiveGiftHolder;
import cn.jiguang.imui.messages.viewholder.ReceiveYueGameHolder;
import cn.jiguang.imui.messages.viewholder.SendGiftHolder;
import cn.jiguang.imui.messages.viewholder.SendYueGameHolder;

import com.pelbenor.resources.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the message list: one card per message, its holder picked by the message's type
 * (kind and direction). An event message is not shown: it goes to the message it names.
 */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<AvatarViewHolder<MESSAGE>> {

    private static final String TAG = "MsgListAdapter";

    /**
     * Holds only non-event messages, at most one per msgId, since addToEnd skips a msgId already
     * present.
     */
    private List<MESSAGE> mItems = new ArrayList<>();
    private ImageLoader mImageLoader;
    private MessageListStyle mStyle;
    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;
    private OnEventListener mEventListener;

    public MsgListAdapter(Context context, ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        mStyle = new MessageListStyle(context);
    }

    /**
     * Appends a message. A message already in the list keeps its card (and its card's live state);
     * an event message is handed to the message with its msgId and not shown.
     */
    public void addToEnd(MESSAGE message) {
        // Looked up for both branches: an event needs its target's position, and a plain message
        // needs to know whether it is new.
        int position = findPosition(message.getMsgId());
        if (message.getType() == IMessage.MessageType.EVENT) {
            // An EVENT message's extend must be an IReceiveEvent, or this cast throws.
            IReceiveEvent event = (IReceiveEvent) message.getExtend();
            // The event lands only when a listed message has the event's msgId and its extend
            // accepts events; otherwise it is dropped with a warning and nothing is notified.
            if (position >= 0 && mItems.get(position).getExtend() instanceof IEventAcceptMsg) {
                ((IEventAcceptMsg) mItems.get(position).getExtend())
                        .processEvent(event.getEventType(), event.getEventData());
            } else {
                Log.w(TAG, "No message " + message.getMsgId() + " takes event " + event.getEventType());
            }
        } else if (position < 0) {
            // Reached only for a new msgId; a repeated non-event message is ignored, not replaced,
            // so the card already shown keeps its state.
            mItems.add(message);
            // The new item is at the last index: with three items listed before, it is inserted at
            // 3.
            notifyItemInserted(mItems.size() - 1);
        }
    }

    /**
     * Linear scan from the top where the first match wins; returns -1 when no listed message has
     * this msgId.
     */
    private int findPosition(String msgId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is decoded with values() in onCreateViewHolder, so both sides rely on the
        // same enum order.
        return mItems.get(position).getType().ordinal();
    }

    @Override
    public AvatarViewHolder<MESSAGE> onCreateViewHolder(ViewGroup parent, int viewType) {
        IMessage.MessageType type = IMessage.MessageType.values()[viewType];
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        AvatarViewHolder<MESSAGE> holder;
        View view;
        // Games and first cards use one layout for both directions, told apart by the holder's
        // isSender flag; gifts and yue games get a layout per direction.
        switch (type) {
            case SEND_GAME:
            case RECEIVE_GAME:
                view = inflater.inflate(R.layout.item_game, parent, false);
                holder = new GameViewHolder<>(this, view, type == IMessage.MessageType.SEND_GAME);
                break;
            case SEND_GIFT:
                view = inflater.inflate(R.layout.item_send_gift, parent, false);
                holder = new SendGiftHolder<>(this, view, true);
                break;
            case RECEIVE_GIFT:
                view = inflater.inflate(R.layout.item_receive_gift, parent, false);
                holder = new ReceiveGiftHolder<>(this, view, false);
                break;
            case SEND_FIRST_CARD:
            case RECEIVE_FIRST_CARD:
                view = inflater.inflate(R.layout.item_receive_first_card, parent, false);
                holder = new ReceiveFirstCardHolder<>(this, view, type == IMessage.MessageType.SEND_FIRST_CARD);
                break;
            case SEND_YUE_GAME:
                view = inflater.inflate(R.layout.item_send_yue_game, parent, false);
                holder = new SendYueGameHolder<>(this, view, true);
                break;
            case RECEIVE_YUE_GAME:
            // Every type without its own case, not just RECEIVE_YUE_GAME, gets the
            // receive-yue-game card.
            default:
                view = inflater.inflate(R.layout.item_receive_yue_game, parent, false);
                holder = new ReceiveYueGameHolder<>(this, view, false);
                break;
        }
        // Runs once per holder; a recycled holder is only rebound, not restyled.
        holder.applyStyle(mStyle);
        return holder;
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder<MESSAGE> holder, int position) {
        // The holder re-reads the image loader and listeners here, so a listener set after this
        // holder was made takes effect at its next bind.
        holder.onBind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public OnMsgClickListener<MESSAGE> getMsgClickListener() {
        return mMsgClickListener;
    }

    /**
     * Cards already on screen keep the previous listener until they are bound again.
     */
    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        mMsgClickListener = listener;
    }

    public OnMsgLongClickListener<MESSAGE> getMsgLongClickListener() {
        return mMsgLongClickListener;
    }

    public void setOnMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        mMsgLongClickListener = listener;
    }

    public OnEventListener getOnEventListener() {
        return mEventListener;
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    /**
     * A card's event: "eventType", "msgId" and for some "custom" (a gift, user or game id).
     */
    public interface OnEventListener {
        void OnEvent(Map<String, String> args);
    }
}
