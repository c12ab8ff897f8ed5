package models;

import io.realm.RealmObject;

/**
 * Stored credential. PasswordRepository.addEntry keeps the website in domain, the username in
 * name and the password in email.
 */
public class CredentialRecord extends RealmObject {

    public long id;
    public String name;
    public String domain;
    public String email;
    // 1 once an OTP seed is set
    public int otpState;
    public String otpSecret;
    public String issuer;
    public String account;
    public String label;
    public String otpCode;

    public String getDomain() {
        return domain;
    }

    public void setOtpState(int otpState) {
        this.otpState = otpState;
    }

    public String getOtpSecret() {
        return otpSecret;
    }

    public void setOtpSecret(String otpSecret) {
        this.otpSecret = otpSecret;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }
}
