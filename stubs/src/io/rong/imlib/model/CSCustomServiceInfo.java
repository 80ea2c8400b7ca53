/* Stand-in for the RongCloud IM SDK (not served by any registry here): the user details handed to
   a customer-service chat. */
package io.rong.imlib.model;

public class CSCustomServiceInfo {
    private String nickName;
    private String gender;
    private String loginName;
    private String mobileNo;
    private String name;
    private String portraitUrl;

    public static class Builder {
        private final CSCustomServiceInfo info = new CSCustomServiceInfo();

        public Builder nickName(String nickName) {
            info.nickName = nickName;
            return this;
        }

        public Builder gender(String gender) {
            info.gender = gender;
            return this;
        }

        public Builder loginName(String loginName) {
            info.loginName = loginName;
            return this;
        }

        public Builder mobileNo(String mobileNo) {
            info.mobileNo = mobileNo;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder portraitUrl(String portraitUrl) {
            info.portraitUrl = portraitUrl;
            return this;
        }

        public CSCustomServiceInfo build() {
            return info;
        }
    }
}
