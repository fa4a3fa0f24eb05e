/* Stand-in for AIHelp's LoginConfig: a user id and its UserConfig, given to AIHelpSupport.login. */
package net.aihelp.config;

public class LoginConfig {
    private final String userId;
    private final UserConfig userConfig;

    private LoginConfig(Builder b) {
        userId = b.userId;
        userConfig = b.userConfig;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " " + userConfig;
    }

    public static class Builder {
        private String userId;
        private UserConfig userConfig;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(this);
        }
    }
}
