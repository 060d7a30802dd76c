package com.lanronia.cinta.common;

/**
 * Account state as the server reports it; the ordinal is the stored and transmitted value.
 */
public enum UserStatus {
    INCOMPLETE, COMPLETE
}
