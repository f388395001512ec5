/*
 * Carries an incoming event as a typed kind plus a raw data string.
 */
package cn.jiguang.imui.commons.models;

public interface IReceiveEvent extends IExtend{

    /**
     * valueOf matches constant names, not these type strings, so finding a kind from its wire
     * string means scanning values() and comparing type.
     */
    enum ReceiveEventType {
        UNKNOW("unknow_receive_event_tye"),
        FIGHT_RESULT("fight_result"),
        ACCEPT_FIGHT_INVITE("accept_fight_invite"),
        REFUSE_FIGHT_INVITE("refuse_fight_invite"),
        READ_STATE_CHANGED("read_state_changed");
        /**
         * The wire string for each kind; it is public and not final, so code can reassign it at
         * runtime.
         */
        public String type;
        ReceiveEventType(String type){
            this.type = type;
        }
    }
    public ReceiveEventType getEventType();
    public String getEventData();
}
