/*
 * Binds a received first-card message, a profile card built from the payload returned by
 * getExtend. It shows the sender's avatar, name and age, styling that depends on sex, an optional
 * location and up to three recent-game icons. Taps on the avatar and on each game icon become
 * event maps with eventType, the message id and a custom id, which go to the event listener from
 * the base holder. Each bind sets the visibility of the optional views again and replaces every
 * click listener. A recycled row therefore shows only the new payload's state for these views.
 */
package cn.jiguang.imui.messages.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.commons.models.IFirstCard;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.view.CircleImageView;

import com.pelbenor.resources.R;

import java.util.HashMap;
import java.util.Map;

public class ReceiveFirstCardHolder<MESSAGE extends IMessage> extends AvatarViewHolder<MESSAGE> {

    private CircleImageView avatarView;
    private TextView userName;
    private TextView userSex;
    private TextView userLocation;
    private ImageView userSexIcon;
    private ImageView recentGame1;
    private ImageView recentGame2;
    private ImageView recentGame3;

    public ReceiveFirstCardHolder(RecyclerView.Adapter adapter, View itemView, boolean isSender) {
        super(adapter, itemView, isSender);
        avatarView = (CircleImageView)itemView.findViewById(R.id.avatar_civ);
        userName = (TextView)itemView.findViewById(R.id.user_name);
        userSex = (TextView)itemView.findViewById(R.id.user_sex);
        userLocation = (TextView)itemView.findViewById(R.id.user_location);
        userSexIcon = (ImageView)itemView.findViewById(R.id.user_sex_icon);
        recentGame1 = (ImageView)itemView.findViewById(R.id.recent_game_1);
        recentGame2 = (ImageView)itemView.findViewById(R.id.recent_game_2);
        recentGame3 = (ImageView)itemView.findViewById(R.id.recent_game_3);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        final IFirstCard extend = (IFirstCard)getExtend(message);
        mImageLoader.loadAvatarImage(avatarView, extend.getUserAvatar());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is built at tap time from the message and payload captured by this bind,
                // with custom set to the user id.
                Map<String, String> args = new HashMap<String, String>();
                args.put("eventType", "game_first_card_aratar_click");
                args.put("msgId", message.getMsgId());
                args.put("custom", extend.getUserId());
                onEventListener.OnEvent(args);
            }
        });
        userName.setText(extend.getUserName());
        // The age text goes into the userSex view, which also gets the sex-dependent background
        // below.
        userSex.setText(extend.getUserAge());

        // Only the exact lowercase strings male and female select an icon. Any other value hides
        // the icon with INVISIBLE, which keeps its space in the layout, and falls back to the male
        // background.
        if (extend.getUserSex().equals("male")){
            userSexIcon.setVisibility(View.VISIBLE);
            userSexIcon.setImageResource(R.drawable.male_icon);
            userSex.setBackgroundResource(R.drawable.aurora_male_tab_bg);
        } else if (extend.getUserSex().equals("female")){
            userSexIcon.setVisibility(View.VISIBLE);
            userSexIcon.setImageResource(R.drawable.female_icon);
            userSex.setBackgroundResource(R.drawable.aurora_female_tab_bg);
        } else {
            userSexIcon.setVisibility(View.INVISIBLE);
            userSex.setBackgroundResource(R.drawable.aurora_male_tab_bg);

        }
        // A null or empty location removes the view with GONE so it takes no space. Otherwise the
        // text is set and the view is made visible again, since a recycled row may have hidden it.
        if (extend.getUserLocation() == null || extend.getUserLocation().isEmpty()) {
            userLocation.setVisibility(View.GONE);
        } else {
            userLocation.setText(extend.getUserLocation());
            userLocation.setVisibility(View.VISIBLE);
        }

        // All three game slots follow the same rule. A null or empty icon value hides the slot
        // with GONE; otherwise the icon is loaded with loadImageWithOutOverride and the slot is
        // shown.
        if (extend.getGameIcon1() == null || extend.getGameIcon1().equals("")) {
            recentGame1.setVisibility(View.GONE);
        } else {
            mImageLoader.loadImageWithOutOverride(recentGame1, extend.getGameIcon1());
            recentGame1.setVisibility(View.VISIBLE);
        }

        if (extend.getGameIcon2() == null || extend.getGameIcon2().equals("")) {
            recentGame2.setVisibility(View.GONE);
        } else {
            mImageLoader.loadImageWithOutOverride(recentGame2, extend.getGameIcon2());
            recentGame2.setVisibility(View.VISIBLE);
        }

        if (extend.getGameIcon3() == null || extend.getGameIcon3().equals("")) {
            recentGame3.setVisibility(View.GONE);
        } else {
            mImageLoader.loadImageWithOutOverride(recentGame3, extend.getGameIcon3());
            recentGame3.setVisibility(View.VISIBLE);
        }

        // Listeners are set on all three slots, including hidden ones, but a GONE view receives no
        // taps. Each slot sends its own game id as custom, for example slot 2 sends getGameId2(),
        // and every slot uses event type game_vs_game.
        recentGame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("eventType", "game_vs_game");
                args.put("msgId", message.getMsgId());
                args.put("custom", extend.getGameId1());
                onEventListener.OnEvent(args);
            }
        });

        recentGame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("eventType", "game_vs_game");
                args.put("msgId", message.getMsgId());
                args.put("custom", extend.getGameId2());
                onEventListener.OnEvent(args);
            }
        });

        recentGame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> args = new HashMap<String, String>();
                args.put("eventType", "game_vs_game");
                args.put("msgId", message.getMsgId());
                args.put("custom", extend.getGameId3());
                onEventListener.OnEvent(args);
            }
        });
    }
}
