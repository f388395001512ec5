/*
 * Binds a received gift message and keeps the row in step with the read state of the gift payload.
 * On each bind it detaches the listener from the previous payload and subscribes to the new one,
 * so a change in read state redraws the row through updateDisplay. It then draws once at once.
 * Tapping the message body sends an open_gift event with the message id and the gift id.
 */
package cn.jiguang.imui.messages.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.commons.models.IGift;
import cn.jiguang.imui.commons.models.IMessage;

import com.pelbenor.resources.R;

import java.util.HashMap;
import java.util.Map;

public class ReceiveGiftHolder<MESSAGE extends IMessage> extends AvatarViewHolder<MESSAGE> {
    private ImageView iconDisplay;
    private TextView messageDisplay;
    private LinearLayout messageBody;

    /**
     * Payload of the latest bind. It is kept so its listener can be removed on rebind, and so
     * updateDisplay and the click handler read the current gift.
     */
    private IGift currentExtend;

    public ReceiveGiftHolder(RecyclerView.Adapter adapter, View itemView, boolean isSender) {
        super(adapter, itemView, isSender);
        iconDisplay = (ImageView)itemView.findViewById(R.id.icon_display);
        messageDisplay = (TextView)itemView.findViewById(R.id.message_display);
        messageBody = (LinearLayout)itemView.findViewById(R.id.message_body);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        // Without this step, the old payload would keep calling updateDisplay on a row that now
        // shows another message.
        if (currentExtend != null) {
            currentExtend.removeListener();
        }

        currentExtend = (IGift)getExtend(message);
        currentExtend.addListener(new IGift.IGiftListener() {
            @Override
            public void onReadedChanged() {
                updateDisplay();
            }
        });

        updateDisplay();

        messageBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("eventType", "open_gift");
                args.put("msgId", message.getMsgId());
                args.put("custom", currentExtend.getGiftId());
                onEventListener.OnEvent(args);
            }
        });
    }

    private void updateDisplay() {
        if (currentExtend != null) {
            // Read state 0 shows a fixed prompt with the gift icon, and 1 shows the payload's text
            // with the flower image. Any other value leaves both views as they were.
            if (currentExtend.getReaded().equals("0")) {
                messageDisplay.setText("点击领取礼物");
                iconDisplay.setImageResource(R.drawable.aurora_gift_icon);
            } else if (currentExtend.getReaded().equals("1")){
                messageDisplay.setText(currentExtend.getMessageText());
                iconDisplay.setImageResource(R.drawable.aurora_gift_flower);
            }
        }
    }
}
