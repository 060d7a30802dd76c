package com.lanronia.cinta.common;

public interface OnChatSessionCreate {
    /**
     * Called once the chat session exists on the server, with its id.
     */
    void sendMessage(int chatSessionId);
}
