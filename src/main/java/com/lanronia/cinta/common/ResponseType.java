package com.lanronia.cinta.common;

/**
 * Kinds of response to a shout; the value is what the server receives as resp_type / response_type.
 */
public enum ResponseType {
    comment(1), likeOnShout(2), hugOnShout(3);

    private final int value;

    ResponseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
