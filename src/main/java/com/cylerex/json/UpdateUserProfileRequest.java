/*
 * Passing null to a setter removes that key rather than sending a null.
 */
package com.cylerex.json;

public class UpdateUserProfileRequest extends FcsRequest {
    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public void setAboutme(String aboutme) {
        put("aboutme", aboutme);
    }
}
