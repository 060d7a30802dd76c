package com.lanronia.cinta.extras;

/**
 * Keys shared by several parts of the app: preference keys, JSON keys of server answers, argument keys
 * and the navigation drawer's items.
 */
public class FcsKeys {
    public static final String LATITIUD_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";

    /** JSON key of the chat session array in the GetChatSessionList answer. */
    public static final String JSON_Chat_Session_List = "chatsessionlist";
    /** Key that marks a search filter string in the FindFriends request. */
    public static final String FILTER_SEARCH_CRITERIA_KEY = "filter";
    /** Fragment argument: the interest shown on the match page. */
    public static final String JSON_FAST_QUESTION_INTEREST_NAME = "interest_name";

    /** The navigation drawer's items, in drawer order. */
    public enum DRAWER_ITEMS {
        SEARCH, NEW_USERS, CHAT, SHOUT, ME, GIFT, POINT, SHARE, SETTINGS
    }

    /** How the first message of a new chat session is to be sent. */
    public enum MESSAGE_TYPE {
        NORMAL_MESSAGE, LOVE_GURU, MEDIA_MESSAGE, SEND_GIFT
    }
}
