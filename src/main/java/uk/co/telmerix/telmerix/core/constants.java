package uk.co.telmerix.telmerix.core;

/**
 * App-wide enums: the pages MainActivity can show, the HTTP methods of the API calls, and the
 * holiday statuses.
 */
public class constants {
    public enum APP_PAGE {
        HOME_PAGE, WHEREABOUTS_LIST_PAGE, WHEREABOUTS_ADD_PAGE, NEWS_LIST_PAGE, NEWS_ARTICLE_PAGE,
        TOOLBOX_TALK_TYPES_LIST_PAGE, TOOLBOX_TALKS_LIST_PAGE, TOOLBOX_TALKS_ARTICLE_PAGE,
        NOTIFICATIONS_PAGE, HOLIDAYS_LIST_PAGE, WHOS_WHO_LIST_PAGE, DEPOTS_LIST_PAGE,
        UPLOAD_PHOTO_PAGE, HOLIDAYAPPROVE_USERS_LIST_PAGE, PPE_PAGE
    }

    public enum HTTPMETHOD { GET, POST, PUT }

    /**
     * toInt is the value of a holiday's confirmed field; a missing confirmed reads 0, so PENDING.
     */
    public enum HOLIDAY_STATUS {
        PENDING(0), APPROVED(1), DENIED(2), CANCELLED(3);

        private final int value;

        HOLIDAY_STATUS(int value) { this.value = value; }

        public int toInt() { return value; }
    }
}
