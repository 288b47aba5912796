// Stand-in for the RongCloud IM library's Conversation (io.rong.imlib.model): only the conversation types
// the app names.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
