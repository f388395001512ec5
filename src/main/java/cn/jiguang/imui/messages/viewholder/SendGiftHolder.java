/*
 * Shows a sent gift message as the text from the message's IGift extend beside a fixed flower
 * icon.
 */
package cn.jiguang.imui.messages.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.commons.models.IGift;
import cn.jiguang.imui.commons.models.IMessage;

import com.pelbenor.resources.R;

public class SendGiftHolder<MESSAGE extends IMessage> extends AvatarViewHolder<MESSAGE> {
    private ImageView iconDisplay;
    private TextView messageDisplay;

    public SendGiftHolder(RecyclerView.Adapter adapter, View itemView, boolean isSender) {
        super(adapter, itemView, isSender);

        iconDisplay = itemView.findViewById(R.id.icon_display);
        messageDisplay = itemView.findViewById(R.id.message_display);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        IGift extend = (IGift) getExtend(message);
        messageDisplay.setText(extend.getMessageText());
        // The icon is the same drawable for every gift; only the text comes from the extend.
        iconDisplay.setImageResource(R.drawable.aurora_gift_flower);
    }
}
