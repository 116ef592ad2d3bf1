package com.zenralix.entity;

import com.zenralix.bean.MessageBean;

/**
 * One page of system messages.
 */
public class MessageEntity extends BaseEntity {
    private MessageBean[] messages;

    public MessageBean[] getMessages() {
        return messages;
    }
}
