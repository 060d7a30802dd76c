/*
 * Fields for "SignUp": strings such as email, password and birthdate go as given with no format
 * checks here, and interestin goes as a JSON number.
 */
package com.cylerex.json;

public class SignUpRequest extends FcsRequest {
    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public void setInterestin(int interestin) {
        put("interestin", interestin);
    }

    public void setBirthdate(String birthdate) {
        put("birthdate", birthdate);
    }

    public void setCc(String cc) {
        put("cc", cc);
    }

    public void setDeviceid(String deviceid) {
        put("deviceid", deviceid);
    }

    /**
     * SignInRequest sends gcmid under the same key.
     */
    public void setGcmid(String gcmid) {
        put("gcmid", gcmid);
    }
}
