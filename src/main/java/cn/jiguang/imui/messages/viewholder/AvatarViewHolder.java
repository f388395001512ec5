package cn.jiguang.imui.messages.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IExtend;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.pelbenor.resources.R;

/**
 * Base of the message holders: shows the sender's avatar beside the card and hands the holder the
 * list's image loader and listeners at each bind.
 */
public class AvatarViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

    protected MsgListAdapter<MESSAGE> mAdapter;
    protected boolean mIsSender;
    protected ImageLoader mImageLoader;
    protected MsgListAdapter.OnMsgClickListener<MESSAGE> mMsgClickListener;
    protected MsgListAdapter.OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;
    protected MsgListAdapter.OnEventListener onEventListener;
    private ImageView mAvatarIv;

    public AvatarViewHolder(RecyclerView.Adapter adapter, View itemView, boolean isSender) {
        super(itemView);
        mAdapter = (MsgListAdapter<MESSAGE>) adapter;
        mIsSender = isSender;
        mAvatarIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_avatar);
    }

    public void onBind(MESSAGE message) {
        // Listeners may be set on the list after this holder was made.
        mImageLoader = mAdapter.getImageLoader();
        mMsgClickListener = mAdapter.getMsgClickListener();
        mMsgLongClickListener = mAdapter.getMsgLongClickListener();
        onEventListener = mAdapter.getOnEventListener();
        ImageView avatar = getAvatar();
        if (avatar != null) {
            mImageLoader.loadAvatarImage(avatar, message.getFromUser().getAvatarFilePath());
        }
    }

    /**
     * Called once when the holder is made.
     */
    public void applyStyle(MessageListStyle style) {
    }

    protected IExtend getExtend(MESSAGE message) {
        return message.getExtend();
    }

    /**
     * The view showing the sender's avatar, or null when the card has none.
     */
    public ImageView getAvatar() {
        return mAvatarIv;
    }
}
