// Part of the plain stand-in for the QQ open SDK (sign-in), which no registry serves. A sign-in
// service is not rebuilt: see lib.qq.account.auth.AuthAgent for how login behaves.
package lib.qq.account.common;

public class OemConfig {
    public static boolean isOem;
    public static String channelId;
    public static String installChannel;
    public static String registerChannel;
}
