/*
 * Groups the constant strings used for WeChat and QQ integration: the WeChat app ID, a QQ app ID,
 * WeChat action and result key names, and keys for a message screen's title, message and thumbnail
 * data.
 */
package object.p2pipcam.qqInfo;

public class AppConstants {

    /**
     * WeChat
     */


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * QQ
     */
    public static String APP_ID = "222222";

    public static final String WX_ACTION_INVITE = "invite";
    public static final String WX_ACTION = "action";
    public static final String WX_RESULT = "result";
    public static final String WX_RESULT_CODE = "ret";
    public static final String WX_RESULT_MSG = "msg";

    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
}
