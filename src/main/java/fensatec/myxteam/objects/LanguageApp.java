/*
 * Integer language codes. LANGUAGE_DEFAULT equals TIENG_VIET, both 0, and LANGUAGE is a string
 * constant.
 */
package fensatec.myxteam.objects;

public class LanguageApp {

	public static final int TIENG_VIET = 0;
	public static final int ENGLISH = 1;
	public static final int LANGUAGE_DEFAULT = 0;
	public static final String LANGUAGE = "LANGUAGE";
}
