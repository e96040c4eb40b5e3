package com.alsadex.requesters.v3;

import java.util.List;

/**
 * The legacy v3 calls (Apache HttpClient requesters in requesters.v3.http) and the replies read
 * from them.
 */
public interface V3Service {

    /**
     * The attendee's card a networking login answers (POST /v3/login), unless the server refuses
     * the badge with "ko". timestamp is in ms; bookmarks are LNS entity ids.
     */
    class LoginResult {

        private String ebadge;
        private String company;
        private long timestamp;
        private String firstname;
        private String lastname;
        private String position;
        private String email;
        private String tel;
        private String url;
        private List<String> bookmarks;

        public String getEbadge() {
            return ebadge;
        }

        public String getCompany() {
            return company;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getPosition() {
            return position;
        }

        public String getEmail() {
            return email;
        }

        public String getTel() {
            return tel;
        }

        public String getUrl() {
            return url;
        }

        public List<String> getBookmarks() {
            return bookmarks;
        }
    }
}
