/**
 * The share address: appInfo followed by a query of the language, the index, the settings and
 * the profile. The caller sets the statics before build.
 */
public final class LinkBuilder {
	public static String appInfo;
	public static int[] settings;
	public static int profileCode;
	public static int profileScore;

	public static final String build(int index, String languageCode) {
		StringBuffer link = new StringBuffer(appInfo);
		link.append("?lang=").append(languageCode).append("&index=").append(index).append("&settings=");
		for (int i = 0; i < settings.length; i++) {
			if (i > 0) {
				link.append(',');
			}
			link.append(settings[i]);
		}
		link.append("&code=").append(profileCode).append("&score=").append(profileScore);
		return link.toString();
	}
}
