/* Stand-in for AIHelp's UserConfig: the profile of the user who asks for support. */
package net.aihelp.config;

public class UserConfig {
    private final String userName;
    private final String serverId;
    private final String userTags;
    private final String customData;

    private UserConfig(Builder b) {
        userName = b.userName;
        serverId = b.serverId;
        userTags = b.userTags;
        customData = b.customData;
    }

    @Override
    public String toString() {
        return "userName=" + userName + " serverId=" + serverId + " userTags=" + userTags + " customData=" + customData;
    }

    public static class Builder {
        private String userName;
        private String serverId;
        private String userTags;
        private String customData;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
